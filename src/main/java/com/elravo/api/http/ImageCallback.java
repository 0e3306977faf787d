/*
 * Reports whether the image at url loaded, with its Bitmap.
 */
package com.elravo.api.http;

import android.graphics.Bitmap;

public interface ImageCallback {

    void onImageLoaded(String url, boolean success, Bitmap bitmap);

}
