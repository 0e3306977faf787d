/*
 * Holds the mediator's settings in an immutable object made through a Builder: the Builder's
 * setters return it for chaining, and build copies the three values into the config.
 */
package com.ixnobex.feature.ad.mediator.publish;

import com.ixnobex.feature.ad.mediator.publish.loader.LoaderFactory;

/**
 * Mediator settings: the loader factory for the networks, the test switch and the placement
 * config URL.
 */
public class AdLoaderConfig {

    private final LoaderFactory loaderFactory;
    private final boolean enabled;
    private final String placement;

    /**
     * Copies the builder's values, so changing the builder after build leaves this config as it
     * was; values never set stay null or false.
     */
    private AdLoaderConfig(Builder builder) {
        loaderFactory = builder.loaderFactory;
        enabled = builder.enabled;
        placement = builder.placement;
    }

    public LoaderFactory getLoaderFactory() {
        return loaderFactory;
    }

    /** True for the test config and test ads. */
    public boolean isEnabled() {
        return enabled;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * Each setter overwrites its field; calling build twice gives two configs with the same
     * values.
     */
    public static class Builder {
        private LoaderFactory loaderFactory;
        private boolean enabled;
        private String placement;

        public Builder setLoaderFactory(LoaderFactory loaderFactory) {
            this.loaderFactory = loaderFactory;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public AdLoaderConfig build() {
            return new AdLoaderConfig(this);
        }
    }
}
