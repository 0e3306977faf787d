/*
 * Holds one media folder's name, paths, counts, selection flag and list of LocalMedia items, and
 * carries them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. The flag is packed as one byte, and the
 * list is written as a typed list that is rebuilt through LocalMedia.CREATOR.
 */
package com.lanreza.starhalo.loader;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaFolder implements Parcelable {

    private String folderName;
    private String folderPath;// 文件夹路径
    private String coverPath;// 封面路径
    private int mediaCount;// 文件夹下的资源数
    private int videoCount;
    private boolean checked;// 是否选中
    private List<LocalMedia> medias = new ArrayList<>();// 媒体数据集合

    public LocalMediaFolder() {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every later value is read from the wrong bytes.
     */
    protected LocalMediaFolder(Parcel in) {
        folderName = in.readString();
        folderPath = in.readString();
        coverPath = in.readString();
        mediaCount = in.readInt();
        videoCount = in.readInt();
        checked = in.readByte() != 0;
        medias = in.createTypedArrayList(LocalMedia.CREATOR);
    }


    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    /**
     * Never returns null: a list that was set to null through setMedias, or left null after
     * unparcelling, is replaced with a new empty list on first read.
     */
    public List<LocalMedia> getMedias() {
        if (medias == null) {
            medias = new ArrayList<>();
        }
        return medias;
    }

    public void setMedias(List<LocalMedia> medias) {
        this.medias = medias;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeString(folderPath);
        dest.writeString(coverPath);
        dest.writeInt(mediaCount);
        dest.writeInt(videoCount);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeTypedList(medias);
    }

    public static final Creator<LocalMediaFolder> CREATOR = new Creator<LocalMediaFolder>() {
        @Override
        public LocalMediaFolder createFromParcel(Parcel source) {
            return new LocalMediaFolder(source);
        }

        @Override
        public LocalMediaFolder[] newArray(int size) {
            return new LocalMediaFolder[size];
        }
    };
}
