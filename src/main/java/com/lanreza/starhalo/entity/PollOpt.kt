/*
 * Parcelable poll option holding image strings, text, score and poll_flag. writeToParcel and
 * Creator.createFromParcel must keep the same five-field order.
 */
package com.lanreza.starhalo.entity

import android.os.Parcel
import android.os.Parcelable

data class PollOpt(
        var img: String?,
        var img_big: String?,
        var text: String?,
        var score:Int,
        var poll_flag:String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(img)
        parcel.writeString(img_big)
        parcel.writeString(text)
        parcel.writeInt(score)
        parcel.writeString(poll_flag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PollOpt> = Creator()
        //已经投票
        const val FLAG_HAS_POLL = "has_poll"
        //没投票
        const val FLAG_NOT_POLL = "not_poll"
    }

    class Creator : Parcelable.Creator<PollOpt> {
        override fun createFromParcel(parcel: Parcel): PollOpt {
            // Reads in write order: three strings, then the Int score, then poll_flag.
            return PollOpt(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PollOpt?> {
            return arrayOfNulls(size)
        }
    }

}
