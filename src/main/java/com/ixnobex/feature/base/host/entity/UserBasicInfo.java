/*
 * Holds the signed-in user's account fields and lets them cross Android component boundaries as a
 * Parcelable. writeToParcel writes the five fields in a fixed order, the Parcel constructor reads
 * them back in that same order, and CREATOR is how the platform rebuilds an instance. The setters
 * let the owner update a copy in place.
 */
package com.ixnobex.feature.base.host.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's own account data, as the login api returns it and the login store keeps it.
 */
public class UserBasicInfo implements Parcelable {
    private String uid;
    /**
     * Gson reads this field from the JSON key "nickname"; uid, sexual and verified are matched by
     * their own names.
     */
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("avatar_url")
    private String avatarUrl;
    private int sexual;
    private int verified;

    public UserBasicInfo() {
    }

    /**
     * Must read in exactly writeToParcel's order; a field added to one method but not the other
     * shifts every later read.
     */
    protected UserBasicInfo(Parcel in) {
        uid = in.readString();
        nickName = in.readString();
        avatarUrl = in.readString();
        sexual = in.readInt();
        verified = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeInt(sexual);
        dest.writeInt(verified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserBasicInfo> CREATOR = new Creator<UserBasicInfo>() {
        @Override
        public UserBasicInfo createFromParcel(Parcel in) {
            return new UserBasicInfo(in);
        }

        @Override
        public UserBasicInfo[] newArray(int size) {
            return new UserBasicInfo[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSexual() {
        return sexual;
    }

    public void setSexual(int sexual) {
        this.sexual = sexual;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }
}
