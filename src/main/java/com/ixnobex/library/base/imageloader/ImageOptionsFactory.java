/*
 * Ready-made ImageOptions presets. Every method turns on the disk cache, the memory cache and
 * bitmap decoding, and all except defaultOptions reuse one drawable as the placeholder, error and
 * fallback image. The variants add a rounded-corner transformation, a square size override, or
 * RGB_565 decoding.
 */
package com.ixnobex.library.base.imageloader;

import androidx.annotation.DrawableRes;

import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.transform.RoundedCornersTransformation;

public class ImageOptionsFactory {

    public static ImageOptions defaultOptions() {
        return new ImageOptions.Builder()
                .diskCache(true)
                .memoryCache(true)
                .asBitmap(true)
                .build();
    }

    public static ImageOptions withPlaceholder(@DrawableRes int placeHolder) {
        return new ImageOptions.Builder()
                .diskCache(true)
                .memoryCache(true)
                .asBitmap(true)
                .placeholder(placeHolder)
                .error(placeHolder)
                .fallback(placeHolder)
                .build();
    }

    /**
     * The transformation gets the context stored by BaseContext.init, which is null until init has
     * run.
     */
    public static ImageOptions withRoundedCorners(@DrawableRes int placeHolder, int radius) {
        ImageOptions options = new ImageOptions.Builder()
                .diskCache(true)
                .memoryCache(true)
                .asBitmap(true)
                .placeholder(placeHolder)
                .error(placeHolder)
                .fallback(placeHolder)
                .transforms(new RoundedCornersTransformation(BaseContext.getAppContext(), radius))
                .build();
        return options;
    }

    /**
     * size sets both width and height, so size 120 becomes a 120x120 override in loadInternal,
     * while size 0 means no override.
     */
    public static ImageOptions withSizeAndRoundedCorners(@DrawableRes int placeHolder, int radius, int size) {
        ImageOptions options = new ImageOptions.Builder()
                .diskCache(true)
                .memoryCache(true)
                .asBitmap(true)
                .placeholder(placeHolder)
                .error(placeHolder)
                .fallback(placeHolder)
                .width(size)
                .height(size)
                .transforms(new RoundedCornersTransformation(BaseContext.getAppContext(), radius))
                .build();
        return options;
    }

    /**
     * argb8888(false) makes loadInternal choose DecodeFormat.PREFER_RGB_565 instead of
     * PREFER_ARGB_8888.
     */
    public static ImageOptions withPlaceholderRgb565(@DrawableRes int placeHolder) {
        ImageOptions options = new ImageOptions.Builder()
                .diskCache(true)
                .memoryCache(true)
                .asBitmap(true)
                .placeholder(placeHolder)
                .error(placeHolder)
                .fallback(placeHolder)
                .argb8888(false)
                .build();
        return options;
    }
}
