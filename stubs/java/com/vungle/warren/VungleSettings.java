/* Stand-in for the Vungle SDK (not served by a registry): the members the ad adapters call. */
package com.vungle.warren;

public final class VungleSettings {
    private VungleSettings() {
    }

    public static final class Builder {
        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
