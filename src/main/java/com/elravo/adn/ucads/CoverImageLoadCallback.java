/*
 * Callback that logs the load result and shows the cover bitmap in the given ImageView with the
 * given scale type; bindVideoView uses it for a video ad's cover frame.
 */
package com.elravo.adn.ucads;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elravo.api.http.ImageCallback;
import com.elravo.sdk.util2.Logger;

final class CoverImageLoadCallback implements ImageCallback {

    final NativeAdImpl outer;
    final ImageView imageView;
    final ImageView.ScaleType scaleType;

    CoverImageLoadCallback(NativeAdImpl nativeAdImpl, ImageView imageView, ImageView.ScaleType scaleType) {
        this.outer = nativeAdImpl;
        this.imageView = imageView;
        this.scaleType = scaleType;
    }

    @Override
    public void onImageLoaded(String coverUrl, boolean success, Bitmap bitmap) {
        Logger.log("UcNativeAd", "onImageFinish state = " + success + ", coverUrl = " + coverUrl);

        // A recycled bitmap is skipped because drawing it would fail. A null bitmap is still set
        // and clears the view.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }

        imageView.setScaleType(scaleType);
        imageView.setImageBitmap(bitmap);
    }
}
