/*
 * Holds media selection options as a Parcelable so they can travel between Android components.
 * Outside code can only create instances through the nested Builder's build, or rebuild them from
 * a Parcel through CREATOR. The Parcel constructor and writeToParcel must list the same fields
 * with the same types in the same order, because Parcel reads are positional.
 */
package com.ixnobex.feature.picture.publish;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectConfig implements Parcelable {

    /**
     * These defaults match the Builder's. build copies every Builder value over them, so callers
     * get the Builder's settings.
     */
    private int mode = 1;
    private boolean showPreview = true;
    private boolean cameraFirst;

    private boolean showDuration;
    private boolean directReturn;
    private boolean multiSelect;
    /**
     * Limit on chosen items when multiSelect is on. The Builder defaults it to 9, but the field
     * stays 0 until build copies a value in.
     */
    private int maxCount;

    private int cropWidth;
    private int cropHeight;
    private int quality;
    private int maxSize;

    private int sortType;

    /**
     * Private so that instances come only from Builder.build or from CREATOR.
     */
    private SelectConfig() {}

    /**
     * Reads in exactly the order writeToParcel writes: mode, four boolean flags as bytes, five
     * ints (crop width, crop height, quality, max size, sortType), then multiSelect and maxCount.
     * Moving one read or write without the other shifts every later value.
     */
    protected SelectConfig(Parcel in) {
        mode = in.readInt();
        // Each boolean travels as a single byte of 1 or 0. Any non-zero byte reads back as true.
        showPreview = in.readByte() != 0;
        cameraFirst = in.readByte() != 0;
        showDuration = in.readByte() != 0;
        directReturn = in.readByte() != 0;

        cropWidth = in.readInt();
        cropHeight = in.readInt();
        quality = in.readInt();
        maxSize = in.readInt();
        sortType = in.readInt();
        multiSelect = in.readByte() != 0;
        maxCount = in.readInt();
    }

    /**
     * Parcelable requires this factory so the framework can rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<SelectConfig> CREATOR = new Creator<SelectConfig>() {
        @Override
        public SelectConfig createFromParcel(Parcel in) {
            return new SelectConfig(in);
        }

        @Override
        public SelectConfig[] newArray(int size) {
            return new SelectConfig[size];
        }
    };

    public int getMode() {
        return mode;
    }

    public int getQuality() {
        return quality;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public boolean isDirectReturn() {
        return directReturn;
    }

    public boolean isCameraFirst() {
        return cameraFirst;
    }

    public boolean isShowDuration() {
        return showDuration;
    }

    public boolean isShowPreview() {
        return showPreview;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mode);
        parcel.writeByte((byte) (showPreview ? 1 : 0));
        parcel.writeByte((byte) (cameraFirst ? 1 : 0));
        parcel.writeByte((byte) (showDuration ? 1 : 0));
        parcel.writeByte((byte) (directReturn ? 1 : 0));

        parcel.writeInt(cropWidth);
        parcel.writeInt(cropHeight);
        parcel.writeInt(quality);
        parcel.writeInt(maxSize);
        parcel.writeInt(sortType);
        parcel.writeByte((byte) (multiSelect ? 1 : 0));
        parcel.writeInt(maxCount);
    }

    /**
     * Collects options starting from these defaults: mode 1, preview shown, single selection, at
     * most 9 items. Each setter returns this so calls can be chained, and build copies the values
     * into a new SelectConfig.
     */
    public static final class Builder {
        private int mode = 1;
        private boolean showPreview = true;
        private boolean cameraFirst;

        private boolean showDuration;
        private boolean directReturn;
        private boolean multiSelect = false;
        private int maxCount = 9;

        private int cropWidth;
        private int cropHeight;

        private int quality;
        private int maxSize;

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setCameraFirst(boolean cameraFirst) {
            this.cameraFirst = cameraFirst;
            return this;
        }

        public Builder setShowDuration(boolean showDuration) {
            this.showDuration = showDuration;
            return this;
        }

        public Builder setShowPreview(boolean showPreview) {
            this.showPreview = showPreview;
            return this;
        }

        public Builder setDirectReturn(boolean directReturn) {
            this.directReturn = directReturn;
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setCropWidth(int cropWidth) {
            this.cropWidth = cropWidth;
            return this;
        }

        public Builder setCropHeight(int cropHeight) {
            this.cropHeight = cropHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /**
         * Each call creates a new instance. One Builder can therefore produce several configs, and
         * later setter calls do not change configs already built.
         */
        public SelectConfig build() {
            SelectConfig selectConfig = new SelectConfig();
            selectConfig.cameraFirst = cameraFirst;
            selectConfig.showDuration = showDuration;
            selectConfig.directReturn = directReturn;

            selectConfig.cropWidth = cropWidth;
            selectConfig.cropHeight = cropHeight;

            selectConfig.quality = quality;
            selectConfig.maxSize = maxSize;
            selectConfig.mode = mode;
            selectConfig.showPreview = showPreview;
            selectConfig.multiSelect = multiSelect;
            selectConfig.maxCount = maxCount;

            return selectConfig;
        }
    }
}
