/*
 * Holds the display options for a splash screen and carries them across Android parcels. The
 * parcel constructor reads the fields in the order writeToParcel writes them: layout id, cache
 * path, scale type ordinal, then three flag bytes. Most setters are private, so after construction
 * copyFrom is how an instance takes over another's values. equals and hashCode cover all six
 * fields, so configs with the same values act as one key.
 */
package com.ixnobex.feature.splash.publish

import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView.ScaleType

class SplashConfig(
    defLayoutId: Int = 0,
    imageCachePath: String = "",
    scaleType: ScaleType = ScaleType.CENTER_CROP,
    showSkip: Boolean = true,
    autoCountDown: Boolean = true,
    hideViewWhenEnd: Boolean = true
) : Parcelable {

    /**
     * If the data is not ready, use this layout instead.
     */
    var defLayoutId: Int = defLayoutId
        private set

    /**
     * Used as image cache sub path.
     */
    var imageCachePath: String = imageCachePath

    /**
     * used for choose image scale type.
     */
    var scaleType: ScaleType = scaleType
        private set

    /**
     * show skip button or not, default is true.
     */
    var showSkip: Boolean = showSkip
        private set

    /**
     * splash will auto count down, default is true.
     */
    var autoCountDown: Boolean = autoCountDown
        private set

    /**
     * splash will auto hide view when count down or user skip. default is true.
     */
    var hideViewWhenEnd: Boolean = hideViewWhenEnd

    //for parcelable
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readString() ?: "", CREATOR.scaleTypeFromOrdinal(parcel.readInt()),
        parcel.readByte() != 0.toByte(), parcel.readByte() != 0.toByte(), parcel.readByte() != 0.toByte()
    )

    /**
     * The order here must match the parcel constructor's reads, or every later field would be read
     * into the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(defLayoutId)
            writeString(imageCachePath)
            // Only the ordinal is written; scaleTypeFromOrdinal maps it back and falls back to
            // CENTER_CROP if it matches no constant.
            writeInt(scaleType.ordinal)
            // Each flag is written as one byte, 1 or 0; the reader treats any nonzero byte as
            // true.
            writeByte(if (showSkip) 1 else 0)
            writeByte(if (autoCountDown) 1 else 0)
            writeByte(if (hideViewWhenEnd) 1 else 0)
        }
    }

    /**
     * Overwrites all six fields in place, including those with private setters, so this instance
     * then equals config.
     */
    fun copyFrom(config: SplashConfig) {
        defLayoutId = config.defLayoutId
        imageCachePath = config.imageCachePath
        scaleType = config.scaleType
        showSkip = config.showSkip
        autoCountDown = config.autoCountDown
        hideViewWhenEnd = config.hideViewWhenEnd
    }

    override fun describeContents(): Int = 0

    // 重写它的equals和hashcode，所有配置值完全一样，那么它们是同一个，否则不是
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SplashConfig) return false
        return defLayoutId == other.defLayoutId &&
                imageCachePath == other.imageCachePath &&
                scaleType == other.scaleType &&
                showSkip == other.showSkip &&
                autoCountDown == other.autoCountDown &&
                hideViewWhenEnd == other.hideViewWhenEnd
    }

    /**
     * Mixes the same six fields that equals compares, with factor 31, so equal configs get the
     * same hash; each flag adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = defLayoutId
        result = 31 * result + imageCachePath.hashCode()
        result = 31 * result + scaleType.hashCode()
        result = 31 * result + (if (showSkip) 1 else 0)
        result = 31 * result + (if (autoCountDown) 1 else 0)
        result = 31 * result + (if (hideViewWhenEnd) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "SplashConfig(defLayoutId=$defLayoutId, imageCachePath=$imageCachePath, scaleType=$scaleType, showSkip=$showSkip, autoCountDown=$autoCountDown, hideViewWhenEnd=$hideViewWhenEnd)"
    }

    class Creator : Parcelable.Creator<SplashConfig> {
        override fun createFromParcel(parcel: Parcel): SplashConfig {
            return SplashConfig(parcel)
        }

        override fun newArray(size: Int): Array<SplashConfig?> {
            return arrayOfNulls(size)
        }

        /**
         * Scans the enum constants in order; for example, -1 or an ordinal past the last constant
         * returns CENTER_CROP.
         */
        fun scaleTypeFromOrdinal(value: Int): ScaleType {
            ScaleType.values().forEach {
                if (value == it.ordinal) return it
            }
            return ScaleType.CENTER_CROP
        }
    }

    companion object {
        @JvmField
        val CREATOR: Creator = Creator()
    }
}
