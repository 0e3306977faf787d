/*
 * Holds a home recommendation payload of two lists of VideoEntity and two ContentCardEntity cards,
 * and moves it between Android components as a Parcelable. The only constructor takes a Parcel, so
 * instances here come from CREATOR, and it must read the fields in the order writeToParcel writes
 * them: video, items, moment, picture.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeRecoEntity implements Parcelable {

    /**
     * A null list written with writeTypedList comes back as null from createTypedArrayList, and a
     * null card comes back null from readParcelable.
     */
    protected HomeRecoEntity(Parcel in) {
        video = in.createTypedArrayList(VideoEntity.CREATOR);
        items = in.createTypedArrayList(VideoEntity.CREATOR);
        moment = in.readParcelable(ContentCardEntity.class.getClassLoader());
        picture = in.readParcelable(ContentCardEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering or adding a field here needs the same change in the Parcel constructor, or
        // every later field is read from the wrong bytes.
        dest.writeTypedList(video);
        dest.writeTypedList(items);
        dest.writeParcelable(moment, flags);
        dest.writeParcelable(picture, flags);
    }

    public List<VideoEntity> getVideo() {
        return video;
    }

    public void setVideo(List<VideoEntity> video) {
        this.video = video;
    }

    public ContentCardEntity getMoment() {
        return moment;
    }

    public void setMoment(ContentCardEntity moment) {
        this.moment = moment;
    }

    public ContentCardEntity getPicture() {
        return picture;
    }

    public void setPicture(ContentCardEntity picture) {
        this.picture = picture;
    }

    public List<VideoEntity> getItems() {
        return items;
    }

    public void setItems(List<VideoEntity> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HomeRecoEntity> CREATOR = new Creator<HomeRecoEntity>() {
        @Override
        public HomeRecoEntity createFromParcel(Parcel in) {
            return new HomeRecoEntity(in);
        }

        @Override
        public HomeRecoEntity[] newArray(int size) {
            return new HomeRecoEntity[size];
        }
    };

    private List<VideoEntity> video;
    private ContentCardEntity moment;
    private ContentCardEntity picture;
    private List<VideoEntity> items;
}
