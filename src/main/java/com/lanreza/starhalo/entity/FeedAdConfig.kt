/*
 * Parcelable ad settings record. The no-arg constructor builds a default instance, and the Parcel
 * constructor rebuilds one by reading thirteen fields in the same order that writeToParcel writes
 * them. getAdPosition turns the new-user or old-user place string into integers.
 */
package com.lanreza.starhalo.entity

import android.os.Parcel
import android.os.Parcelable

data class FeedAdConfig constructor(
    val switch: Int,
    val placementId: String?, //广告位id
    val newUserPlace: String?, //新用户广告位
    val oldUserPlace: String?, //老用户广告位
    val newUserMaxShowCount: Int, //新用户最大广告位
    val oldUserMaxShowCount: Int, //老用户最大广告位
    val delayInitTime: Int, //延迟加载时长
    val newUserOnlineTime: Int, //新用户在线时长
    val oldUserOnlineTime: Int, //老用户在线时长
    val cd: Int, //广告加载cd
    val fre: Int,//1-点击间隔频率
    val newUserNoAdTimes:Int,//2- 新用户启动前n次无广告
    val newFre:Int,
):Parcelable {
    /**
     * No-arg form: every Int is 0 and every String is null, so getAdPosition returns an empty list
     * for either user type.
     */
    constructor() : this(0,null,null,null,0,0,0,0,0,0,0,0,0)

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * Picks newUserPlace or oldUserPlace and splits it on commas: "3,x,7" gives [3, 0, 7], ""
     * gives [0], and null gives an empty list.
     */
    fun getAdPosition(isNewUser:Boolean): List<Int> {
        return (if (isNewUser){
            newUserPlace
        }else{
            oldUserPlace
        })?.split(",")?.map {
            // Any piece that is not a plain integer, including one with surrounding spaces,
            // becomes 0 instead of throwing.
            try {
                it.toInt()
            }catch (e:Exception){
                0
            }
        } ?: emptyList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(switch)
        parcel.writeString(placementId)
        parcel.writeString(newUserPlace)
        parcel.writeString(oldUserPlace)
        parcel.writeInt(newUserMaxShowCount)
        parcel.writeInt(oldUserMaxShowCount)
        parcel.writeInt(delayInitTime)
        parcel.writeInt(newUserOnlineTime)
        parcel.writeInt(oldUserOnlineTime)
        parcel.writeInt(cd)
        parcel.writeInt(fre)
        parcel.writeInt(newUserNoAdTimes)
        parcel.writeInt(newFre)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR, so Parcel can find the creator and rebuild instances
     * through createFromParcel.
     */
    companion object CREATOR : Parcelable.Creator<FeedAdConfig> {
        override fun createFromParcel(parcel: Parcel): FeedAdConfig {
            return FeedAdConfig(parcel)
        }

        override fun newArray(size: Int): Array<FeedAdConfig?> {
            return arrayOfNulls(size)
        }
    }

}
