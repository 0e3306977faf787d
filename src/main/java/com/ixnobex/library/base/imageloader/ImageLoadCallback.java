/*
 * Result callback for a bitmap load, reporting success with a bitmap or failure with an exception.
 */
package com.ixnobex.library.base.imageloader;

import android.graphics.Bitmap;

public interface ImageLoadCallback {

    void onLoadSuccess(String url, Bitmap bitmap);

    void onLoadFailed(String url, Exception exception);

}
