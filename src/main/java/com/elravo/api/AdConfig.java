package com.elravo.api;

import com.elravo.api.http.ImageLoader;

/**
 * Host-supplied parts the SDK uses (given to SDK init): the image loader; null keeps the SDK's own.
 */
public final class AdConfig {
    private final ImageLoader imageLoader;

    private AdConfig(Builder builder) {
        imageLoader = builder.imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        ImageLoader imageLoader;

        public Builder setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
