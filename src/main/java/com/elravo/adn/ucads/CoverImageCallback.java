/*
 * Callback that shows a loaded bitmap in a NativeImageView with a fixed scale type; bindVideoView
 * uses it for the first image of an ad without the video flag.
 */
package com.elravo.adn.ucads;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elravo.adn.ucads.nativeres.NativeImageView;
import com.elravo.api.http.ImageCallback;

final class CoverImageCallback implements ImageCallback {

    final NativeAdImpl outer;
    final View view;
    final ImageView.ScaleType scaleType;

    CoverImageCallback(NativeAdImpl outer, View view, ImageView.ScaleType scaleType) {
        this.outer = outer;
        this.view = view;
        this.scaleType = scaleType;
    }

    @Override
    public void onImageLoaded(String url, boolean success, Bitmap bitmap) {
        // A recycled bitmap is skipped because drawing it would fail. A null bitmap still reaches
        // setImageBitmap and clears the view.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        NativeImageView imageView = (NativeImageView) view;
        imageView.setScaleType(scaleType);
        imageView.setImageBitmap(bitmap);
    }
}
