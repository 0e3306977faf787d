/*
 * Base for ImageLoader implementations: loaderName holds the runtime subclass's simple name, and
 * displayWithOptions forwards to loadInto with no callback.
 */
package com.ixnobex.library.base.imageloader;

import android.widget.ImageView;

public abstract class BaseImageLoader implements ImageLoader{


    protected String loaderName = this.getClass().getSimpleName();



    public void displayWithOptions(String url, ImageView imageView, ImageOptions options) {
        loadInto(url, imageView, options, null);
    }
}
