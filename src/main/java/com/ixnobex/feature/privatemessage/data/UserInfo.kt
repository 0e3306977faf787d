/*
 * Holds a chat user's profile and passes it between Android components as a Parcelable. The parcel
 * constructor reads fields in exactly the order `writeToParcel` writes them, with `updateTime` and
 * `isBlocked` placed after the six constructor values, so a new field must go in the same position
 * in both. Equality, hashing and `toString` use only the constructor values. `updateTime` and
 * `isBlocked` survive parcelling but are ignored in comparisons.
 */
package com.ixnobex.feature.privatemessage.data

import android.os.Parcel
import android.os.Parcelable

data class UserInfo(
    var uid: String,
    var nickname: String? = null,
    var avatar: String? = null,
    var verified: Int = 0,
    var is_following: Int = 0,
    var sexual: Int = 0
) : Parcelable {

    var updateTime: Long = 0

    var isBlocked: Boolean = false

    /**
     * `uid` is forced non-null with `!!`, so a parcel whose first string is null throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
        updateTime = parcel.readLong()
        // `isBlocked` travels as an int, 1 for true and 0 otherwise, to match how `writeToParcel`
        // stores it.
        isBlocked = parcel.readInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(uid)
        dest?.writeString(nickname)
        dest?.writeString(avatar)
        dest?.writeInt(verified)
        dest?.writeInt(is_following)
        dest?.writeInt(sexual)
        dest?.writeLong(updateTime)
        dest?.writeInt(if (isBlocked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isEmptyUser(): Boolean {
        return nickname.isNullOrEmpty()
    }

    /**
     * Every "style/s" becomes "style/d", so ".../style/s/a.jpg" turns into ".../style/d/a.jpg"; a
     * null avatar gives an empty string, not null.
     */
    fun getMidAvatar(): String {
        return avatar?.replace("style/s", "style/d") ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserInfo) return false

        if (uid != other.uid) return false
        if (nickname != other.nickname) return false
        if (avatar != other.avatar) return false
        if (verified != other.verified) return false
        if (is_following != other.is_following) return false
        if (sexual != other.sexual) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uid.hashCode()
        result = 31 * result + (nickname?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + verified
        result = 31 * result + is_following
        result = 31 * result + sexual
        return result
    }

    override fun toString(): String {
        return "UserInfo(uid=$uid, nickname=$nickname, avatar=$avatar, " +
                "verified=$verified, is_following=$is_following, sexual=$sexual)"
    }


    /**
     * This works like `getMidAvatar` but targets "style/hq"; an avatar without "style/s" comes
     * back unchanged.
     */
    fun getHqAvatar(): String {
        return avatar?.replace("style/s", "style/hq") ?: ""
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
