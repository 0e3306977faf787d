/*
 * Set of image load settings filled from a Builder: the constructor copies the Builder's fields,
 * and GlideImageLoader.loadInternal reads the getters to build Glide RequestOptions. By default
 * the drawable resources are -1 and both caches are off. The source type is RESULT, bitmap
 * decoding and ARGB_8888 are on, and width and height are 0, which loadInternal treats as no size
 * override.
 */
package com.ixnobex.library.base.imageloader;

import androidx.annotation.DrawableRes;

public class ImageOptions {

    /**
     * transform
     */
    private Object[] transforms;

    public enum ImageSourceType {
        SOURCE,
        RESULT,
        ALL,
    }

    private String url;

    private int placeholderRes = -1;
    private int errorRes = -1;
    private int fallbackRes = -1;
    private boolean memoryCache = false;
    private boolean diskCache = false;
    private ImageSourceType sourceType = ImageSourceType.RESULT;
    private boolean asBitmap = true;
    private boolean notAsBitmap = false;
    /**
     * 0 means unset; loadInternal only overrides the size when both width and height are non-zero.
     */
    private int width = 0;
    private int height = 0;

    private float thumbnailScale = 0;

    private ImageLoadCallback callback;
    private Object tag;
    private boolean argb8888 = true;

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getFallbackRes() {
        return fallbackRes;
    }

    public boolean isMemoryCache() {
        return memoryCache;
    }

    public boolean isDiskCache() {
        return diskCache;
    }

    public boolean isAsBitmap() {
        return asBitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Object[] getTransforms() {
        return transforms;
    }

    public boolean isArgb8888() {
        return argb8888;
    }

    /**
     * Fluent builder whose setters return this so calls chain. build can be called more than once,
     * each time making a new ImageOptions from the current values.
     */
    public static final class Builder {
        private String url;

        private int placeholderRes = -1;
        private int errorRes = -1;
        private int fallbackRes = -1;
        private boolean memoryCache = false;
        private boolean diskCache = false;
        private ImageSourceType sourceType = ImageSourceType.RESULT;
        private boolean asBitmap = true;
        private boolean notAsBitmap = false;
        private int width = 0;
        private int height = 0;

        private float thumbnailScale = 0;

        private ImageLoadCallback callback;
        private Object tag;
        private boolean argb8888 = true;

        private Object[] transforms;

        public Builder() {
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }

        public Builder placeholder(@DrawableRes int val) {
            placeholderRes = val;
            return this;
        }

        public Builder error(@DrawableRes int val) {
            errorRes = val;
            return this;
        }

        public Builder fallback(@DrawableRes int val) {
            fallbackRes = val;
            return this;
        }

        public Builder memoryCache(boolean val) {
            memoryCache = val;
            return this;
        }

        public Builder diskCache(boolean val) {
            diskCache = val;
            return this;
        }

        public Builder sourceType(ImageSourceType val) {
            sourceType = val;
            return this;
        }

        /**
         * Keeps notAsBitmap the inverse of asBitmap.
         */
        public Builder asBitmap(boolean val) {
            asBitmap = val;
            notAsBitmap = !asBitmap;
            return this;
        }

        public Builder width(int val) {
            this.width = val;
            return this;
        }

        public Builder height(int val) {
            this.height = val;
            return this;
        }

        /**
         * Copies the varargs into a fresh array, so later changes to the caller's array do not
         * reach the options. A null or empty argument leaves any earlier transforms in place
         * rather than clearing them; for example, transforms(a) followed by transforms() still
         * holds [a].
         */
        public Builder transforms(Object... val) {
            if (val != null && val.length > 0) {
                transforms = new Object[val.length];
                for (int i = 0; i < transforms.length; i++) {
                    transforms[i] = val[i];
                }
            }
            return this;
        }

        public Builder argb8888(boolean val) {
            argb8888 = val;
            return this;
        }
    }

    /**
     * A null builder leaves every field at its declared default. The transforms array is shared
     * with the builder, not copied, so options built from the same builder hold the same array.
     */
    public ImageOptions(Builder builder) {
        if (null == builder) {
            return;
        }
        url = builder.url;
        placeholderRes = builder.placeholderRes;
        errorRes = builder.errorRes;
        fallbackRes = builder.fallbackRes;
        memoryCache = builder.memoryCache;
        diskCache = builder.diskCache;
        sourceType = builder.sourceType;
        callback = builder.callback;
        asBitmap = builder.asBitmap;
        notAsBitmap = builder.notAsBitmap;
        width = builder.width;
        height = builder.height;
        thumbnailScale = builder.thumbnailScale;

        transforms = builder.transforms;
        tag = builder.tag;
        argb8888 = builder.argb8888;
    }
}
