/*
 * A singleton created when the class loads, holding one GlideImageLoader typed as BaseImageLoader.
 * getInstance and get return the same holder, and getLoader and getImageLoader return the same
 * loader.
 */
package com.ixnobex.library.base.imageloader;

import com.ixnobex.library.base.imageloader.glide.GlideImageLoader;

/**
 * Holds the program's one image loader (Glide-backed).
 */
public final class ImageLoaderHolder {

    private static final ImageLoaderHolder INSTANCE = new ImageLoaderHolder();

    private final BaseImageLoader loader = new GlideImageLoader();

    private ImageLoaderHolder() {
    }

    public static ImageLoaderHolder getInstance() {
        return INSTANCE;
    }

    public static ImageLoaderHolder get() {
        return INSTANCE;
    }

    public BaseImageLoader getLoader() {
        return loader;
    }

    public BaseImageLoader getImageLoader() {
        return loader;
    }
}
