/*
 * Holds one media item's file path, size, dimensions, crop and compression results, duration and
 * picking state, and carries it between Android components either as a Parcelable or through Java
 * serialization. The Parcel constructor and writeToParcel walk the fields in one fixed order, so a
 * field added to one must go in the same place in the other. getMimeType fills in a JPEG default
 * the first time it finds no type. The two static checks compare a byte count against fixed size
 * caps and use no instance state.
 */
package com.ixnobex.feature.comment.logic.loader;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class LocalMedia implements Parcelable, Serializable {
        private int type;
        private String path;
        private String name;
        private String thumbPath;
        private long size;
        private long duration;
        private long lastModified;
        private boolean selected;
        private boolean compressed;
        /**
         * Public and also set through setPosition. Either way the value travels in the parcel.
         */
        public int position;
        private int width;
        private int height;

        private String mimeType;
        private String cropPath;
        /**
         * Package-private, unlike the other fields. Outside the package it is reached only through
         * isOriginal and setOriginal.
         */
        boolean original;
        private String compressPath;
        /** Where the pick came from: "album", "camera"... */
        private String source;
        /** 1-based order in a multi-pick; 0 = not picked. */
        private int selectIndex;
        private boolean saved;

        public LocalMedia() {
        }

        /**
         * Fields not passed here, such as width, type and name, keep Java defaults (0, null,
         * false) until their setters run. cropWidth and cropHeight are declared further down,
         * which Java allows.
         */
        public LocalMedia(String path, long size, int height, String mimeType, int cropWidth, int cropHeight, long lastModified) {
            this.path = path;
            this.size = size;
            this.height = height;
            this.mimeType = mimeType;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            this.lastModified = lastModified;
        }
        public void setType(int type) {
            this.type = type;
        }

        public boolean isOriginal() {
            return original;
        }

        public void setOriginal(boolean original) {
            this.original = original;
        }

        /**
         * A null or empty type is replaced by "image/jpeg" and stored back in the field, so the
         * default persists and is later written to the parcel. For example, setMimeType("") then
         * getMimeType() returns "image/jpeg".
         */
        public String getMimeType() {
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "image/jpeg";
            }
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getCompressPath() {
            return compressPath;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getSelectIndex() {
            return selectIndex;
        }

        public void setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
        }

        public boolean isSaved() {
            return saved;
        }

        public void setSaved(boolean saved) {
            this.saved = saved;
        }


        public String getThumbPath() {
            return thumbPath;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public boolean isCompressed() {
            return compressed;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * These crop fields sit mid-class but are still part of the parcel layout, between
         * cropPath and original.
         */
        private boolean cut;
        private int cropWidth;
        private int cropHeight;

        public boolean isCut() {
            return cut;
        }

        public void setCropWidth(int cropWidth) {
            this.cropWidth = cropWidth;
        }

        public void setCropHeight(int cropHeight) {
            this.cropHeight = cropHeight;
        }

        public String getCropPath() {
            return cropPath;
        }

        public void setCropPath(String cropPath) {
            this.cropPath = cropPath;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getLastModified() {
            return lastModified;
        }

        public void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }

        @Override
        public int describeContents() {
            // 0 declares that no file descriptors are written into the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeString(this.path);
            dest.writeString(this.name);
            dest.writeString(this.thumbPath);
            dest.writeLong(this.size);
            dest.writeLong(this.duration);
            dest.writeLong(this.lastModified);
            dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
            dest.writeByte(this.compressed ? (byte) 1 : (byte) 0);
            dest.writeInt(this.position);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.mimeType);
            dest.writeString(this.cropPath);
            dest.writeByte(this.cut ? (byte) 1 : (byte) 0);
            dest.writeInt(this.cropWidth);
            dest.writeInt(this.cropHeight);
            dest.writeInt(this.original ? 1 : 0);
            dest.writeString(this.compressPath);
            dest.writeString(this.source);
            dest.writeInt(this.selectIndex);
            dest.writeByte(this.saved ? (byte) 1 : (byte) 0);
        }

        /**
         * Consumes values in writeToParcel's order. A shifted read would give every later field
         * another field's bytes. CREATOR uses this constructor.
         */
        protected LocalMedia(Parcel in) {
            this.type = in.readInt();
            this.path = in.readString();
            this.name = in.readString();
            this.thumbPath = in.readString();
            this.size = in.readLong();
            this.duration = in.readLong();
            this.lastModified = in.readLong();
            // Any nonzero byte reads as true.
            this.selected = in.readByte() != 0;
            this.compressed = in.readByte() != 0;
            this.position = in.readInt();
            this.width = in.readInt();
            this.height = in.readInt();
            this.mimeType = in.readString();
            this.cropPath = in.readString();
            this.cut = in.readByte() != 0;
            this.cropWidth = in.readInt();
            this.cropHeight = in.readInt();
            this.original = in.readByte() != 0;
            this.compressPath = in.readString();
            this.source = in.readString();
            this.selectIndex = in.readInt();
            this.saved = in.readByte() != 0;
        }

        /**
         * The Parcelable framework looks up this static field to rebuild single instances and
         * arrays from a Parcel.
         */
        public static final Parcelable.Creator<LocalMedia> CREATOR = new Parcelable.Creator<LocalMedia>() {
            @Override
            public LocalMedia createFromParcel(Parcel source) {
                return new LocalMedia(source);
            }

            @Override
            public LocalMedia[] newArray(int size) {
                // The array slots start as null. The framework fills them.
                return new LocalMedia[size];
            }
        };

        /**
         * The cap is 25 * 1024 * 1024 = 26,214,400 bytes, computed in int and widened for the long
         * comparison. A size of 26,214,399 returns true and 26,214,400 returns false. Zero and
         * negative sizes pass.
         */
        public static boolean  isWithinVideoLimit(long videoSize){
            final boolean bExceedLimit=(videoSize >= 25 * 1024 * 1024);
            return !bExceedLimit;
        }

        /**
         * The cap is 5 * 1024 * 1024 = 5,242,880 bytes. 5,242,879 is within the limit and
         * 5,242,880 is not.
         */
        public static boolean  isWithinImageLimit(long imageSize){
            final boolean bExceedLimit=(imageSize >= 5 * 1024 * 1024);
            return !bExceedLimit;

        }
    }
