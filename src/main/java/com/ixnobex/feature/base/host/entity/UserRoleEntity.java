/*
 * Holds one medal's image URL and link and travels as a Parcelable. writeToParcel and the Parcel
 * constructor handle the two strings in the same order, and CREATOR is what UserEntity uses to
 * rebuild its roles list.
 */
package com.ixnobex.feature.base.host.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A medal a user holds: its picture, and the page a tap on it opens.
 */
public class UserRoleEntity implements Parcelable {
    private String image_url;
    private String link;

    public UserRoleEntity() {
    }

    /**
     * Reads image_url then link, matching writeToParcel; swapping either order swaps the two
     * values.
     */
    protected UserRoleEntity(Parcel in) {
        image_url = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_url);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserRoleEntity> CREATOR = new Creator<UserRoleEntity>() {
        @Override
        public UserRoleEntity createFromParcel(Parcel in) {
            return new UserRoleEntity(in);
        }

        @Override
        public UserRoleEntity[] newArray(int size) {
            return new UserRoleEntity[size];
        }
    };

    public String getImage_url() {
        return image_url;
    }

    public String getLink() {
        return link;
    }
}
