/*
 * Glide bitmap transformation that scales a bitmap uniformly until it covers the requested size,
 * then draws it from the top-left corner, so the overflow on the right or bottom is cropped.
 * transform delegates to centerCrop, whose matrix scales but never translates. equals, hashCode
 * and updateDiskCacheKey give every instance one shared cache identity.
 */
package com.lanreza.starhalo.ui.image.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class StartCropTransformation extends BitmapTransformation {

    /**
     * Filtering and dithering smooth the scaled pixels when the bitmap is drawn.
     */
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private static final String ID = "com.lanreza.starhalo.ui.image.adapter.StartCropTransformation";
    /**
     * Encoded once and fed to every disk cache key digest.
     */
    private static final byte[] cacheKeyBytes = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // There are no parameters, so any two instances count as equal for Glide's cache.
        return o instanceof StartCropTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
    }

    /**
     * Picks the larger of the two scale factors. Example: 1000x500 into 300x300 gives 1000*300 >
     * 500*300, so the scale is 300/500 = 0.6 and the image draws at 600x300 with the right half
     * cropped. 400x800 into 300x300 gives a scale of 0.75, drawn at 300x600 with the bottom
     * cropped.
     */
    public static Bitmap centerCrop(BitmapPool pool, Bitmap source, int width, int height) {
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }

        float scale;
        Matrix m = new Matrix();

        if (source.getWidth() * height > source.getHeight() * width) {
            scale = (float) height / (float) source.getHeight();
        } else {
            scale = (float) width / (float) source.getWidth();
        }
        m.setScale(scale, scale);

        // The target comes from Glide's pool so bitmaps can be reused, and it copies the source's
        // alpha setting.
        Bitmap bm = pool.get(width, height, getSafeConfig(source));
        TransformationUtils.setAlpha(source, bm);

        drawScaled(source, bm, m);
        return bm;
    }

    /**
     * Falls back to ARGB_8888 when the source reports no config.
     */
    private static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    private static void drawScaled(Bitmap from, Bitmap to, Matrix m) {
        Canvas canvas = new Canvas(to);
        canvas.drawBitmap(from, m, paint);
        // Detaches the canvas so it no longer refers to the pooled bitmap.
        canvas.setBitmap(null);
    }
}
