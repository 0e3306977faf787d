/*
 * Parcelable card holding a title, an index and a list of VideoEntity items. writeToParcel and the
 * Parcel constructor exchange title, index and data in that order. The list is rebuilt through
 * VideoEntity.CREATOR, so VideoEntity must itself be Parcelable with that creator.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ContentCardEntity implements Parcelable{

    private String title;
    /**
     * Stored and returned unchanged; nothing here checks its range.
     */
    private int index;
    private List<VideoEntity> data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<VideoEntity> getData() {
        return data;
    }

    public void setData(List<VideoEntity> data) {
        this.data = data;
    }

    public ContentCardEntity() {

    }

    /**
     * Reads must follow the write order of string, int, then typed list.
     */
    protected ContentCardEntity(Parcel in) {
        title = in.readString();
        index = in.readInt();
        data = in.createTypedArrayList(VideoEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(index);
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentCardEntity> CREATOR = new Creator<ContentCardEntity>() {
        @Override
        public ContentCardEntity createFromParcel(Parcel in) {
            return new ContentCardEntity(in);
        }

        @Override
        public ContentCardEntity[] newArray(int size) {
            return new ContentCardEntity[size];
        }
    };
}
