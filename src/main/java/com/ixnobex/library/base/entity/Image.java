/*
 * Data holder for one picture: preview and full-size urls, pixel size, play type and file size. It
 * can be written to and read from an Android Parcel. writeToParcel and the Parcel constructor
 * handle the six fields in the same order, so any field added or moved must change in both.
 */
package com.ixnobex.library.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a post, comment or message: img is the preview, img_big the full image. ptype
 * says how it plays: a still picture, a gif, or a gif that plays by itself in the list.
 */
public class Image implements Parcelable {
    /**
     * Values ptype is compared against; only P_TYPE_AUTO_GIF is checked in this class.
     */
    public static final String P_TYPE_PIC = "jpg";
    public static final String P_TYPE_GIF = "gif";
    public static final String P_TYPE_AUTO_GIF = "autogif";

    private String img;
    private String img_big;
    private int width;
    private int height;
    private String ptype;
    private long filesize;

    public Image() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: img, img_big, width, height, ptype,
     * filesize. Moving one read shifts every later value.
     */
    protected Image(Parcel in) {
        img = in.readString();
        img_big = in.readString();
        width = in.readInt();
        height = in.readInt();
        ptype = in.readString();
        filesize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeString(img_big);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(ptype);
        dest.writeLong(filesize);
    }

    @Override
    public int describeContents() {
        // Nothing here carries file descriptors, so no special contents flag is reported.
        return 0;
    }

    /**
     * Android finds this static CREATOR to rebuild Images from a Parcel. newArray only allocates,
     * leaving null slots.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * Exact, case-sensitive match on "autogif", so a null ptype, "gif" or "AUTOGIF" all give
     * false.
     */
    public boolean isAutoGif() {
        return P_TYPE_AUTO_GIF.equals(ptype);
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg_big() {
        return img_big;
    }

    public void setImg_big(String img_big) {
        this.img_big = img_big;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
}
