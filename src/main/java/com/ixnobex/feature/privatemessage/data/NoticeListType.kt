/*
 * Notice list tabs, made Parcelable by writing typeInt and reading it back as an index into
 * values().
 */
package com.ixnobex.feature.privatemessage.data

import android.os.Parcel
import android.os.Parcelable

enum class NoticeListType(val typeInt: Int) : Parcelable {
    COMMENT(0),
    LIKE(1),
    FOLLOW(2),
    MANAGER(3);

    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeInt(typeInt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NoticeListType> {
        override fun createFromParcel(parcel: Parcel): NoticeListType {
            // Works because each typeInt equals its ordinal, e.g. 2 gives FOLLOW; an out-of-range
            // int throws.
            return NoticeListType.values()[parcel.readInt()]
        }

        override fun newArray(size: Int): Array<NoticeListType?> {
            return arrayOfNulls(size)
        }
    }
}
