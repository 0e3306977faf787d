package com.elravo.api;

import com.elravo.api.http.ImageLoader;
import com.elravo.api.http.PlayerFactory;

/**
 * Host-supplied parts the SDK uses (given to SDK init): the image loader (null keeps the SDK's own)
 * and the video player factory (none: the SDK's own texture-view player).
 */
public final class AdConfig {
    private final ImageLoader imageLoader;

    private AdConfig(Builder builder) {
        imageLoader = builder.imageLoader;
    }

    /** The host's video player factory: the host gives none, so the SDK's own player is used. */
    public PlayerFactory getPlayerFactory() {
        return null;
    }

    /** The host's image loader, or the SDK's own when the host gave none. */
    public ImageLoader getImageLoader() {
        return imageLoader != null ? imageLoader : com.elravo.sdk.common.image.ImageLoader.getInstance();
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
