/*
 * Passes the server's upgrade offer between components as a Parcelable. The Parcel constructor
 * reads the five strings, the force flag and the interval in exactly the order writeToParcel
 * writes them. setInterval is the only setter, so interval is the one field a caller can change
 * after parsing.
 */
package com.lanreza.starhalo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A newer app version offered by the server: ver, download url, dialog title/content/banner,
 * whether it is forced, and the minimum interval (seconds) between two prompts.
 */
public class UpgradeEntity implements Parcelable {
    private String ver;
    private String url;
    private String title;
    private String content;
    private String banner_url;
    private boolean isforce;
    private long interval;

    public UpgradeEntity() {
    }

    protected UpgradeEntity(Parcel in) {
        ver = in.readString();
        url = in.readString();
        title = in.readString();
        content = in.readString();
        banner_url = in.readString();
        // Any nonzero byte reads as forced; writeToParcel only ever writes 1 or 0.
        isforce = in.readByte() != 0;
        interval = in.readLong();
    }

    public static final Creator<UpgradeEntity> CREATOR = new Creator<UpgradeEntity>() {
        @Override
        public UpgradeEntity createFromParcel(Parcel in) {
            return new UpgradeEntity(in);
        }

        @Override
        public UpgradeEntity[] newArray(int size) {
            return new UpgradeEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ver);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(banner_url);
        // A Parcel has no plain boolean slot here, so the flag travels as one byte: true becomes
        // 1, false becomes 0.
        dest.writeByte((byte) (isforce ? 1 : 0));
        dest.writeLong(interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getVer() {
        return ver;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public boolean isIsforce() {
        return isforce;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Replaces the server's value, in seconds like the parsed one, for any later reader of this
     * object, including one made from its Parcel.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }
}
