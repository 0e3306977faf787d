/*
 * Holds the pre-login response: guest user info, the list of supported login kinds and a tip text.
 * The class implements Parcelable by hand. writeToParcel and createFromParcel must handle the
 * fields in the same order.
 */
package com.ixnobex.login.entity

import android.os.Parcel
import android.os.Parcelable
import com.ixnobex.feature.base.host.entity.UserBasicInfo

data class PreLoginEntity(
    val guest_info: UserBasicInfo?,
    val login_supported: List<String>?,
    val tips: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order (guest info, login list, tips) must match the constructor argument order
        // in createFromParcel. Reordering only one side makes each read pick up the wrong value.
        parcel.writeParcelable(this.guest_info, flags)
        parcel.writeStringList(this.login_supported)
        parcel.writeString(this.tips)
    }

    companion object CREATOR : Parcelable.Creator<PreLoginEntity> {
        override fun createFromParcel(parcel: Parcel): PreLoginEntity {
            return PreLoginEntity(
                parcel.readParcelable(PreLoginEntity::class.java.classLoader),
                parcel.createStringArrayList(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PreLoginEntity?> {
            return arrayOfNulls(size)
        }
    }
}
