package com.elravo.api;

import android.util.SparseArray;

/**
 * The host app's settings given to {@link AdSdk#init}: its app key and per-network values (keyed by
 * adn id, e.g. a test device id for 10006 / 10007).
 */
public final class InitConfig {
    private final String appKey;
    private final SparseArray<String> adnConfigs;

    private InitConfig(Builder builder) {
        appKey = builder.appKey;
        adnConfigs = builder.adnConfigs;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The host's value for the adn, or null. */
    public String getAdnConfig(int adnId) {
        return adnConfigs == null ? null : adnConfigs.get(adnId);
    }

    public static final class Builder {
        String appKey = "";
        SparseArray<String> adnConfigs;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAdnConfigs(SparseArray<String> adnConfigs) {
            this.adnConfigs = adnConfigs;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
