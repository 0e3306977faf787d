package com.elravo.api.http;

import android.widget.ImageView;

/**
 * display reports through ImageCallback, while preload and load report through LoadCallback.
 */
public interface ImageLoader {

    void display(String url, ImageView imageView, ImageView.ScaleType scaleType, ImageCallback callback);

    void preload(String url, LoadCallback callback);

    void load(String url, LoadCallback callback);

    /** Saves a frame of the local video at path as a picture; the callback gets the picture's path. */
    void loadThumbnail(String path, LoadCallback callback);

}
