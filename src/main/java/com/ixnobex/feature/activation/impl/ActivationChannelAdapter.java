/*
 * Answers the channel module's install-config queries from the ActivationConfig of the
 * ActivationImpl registered in ServiceLocator. Each method looks the config up again on every
 * call, so it sees the config once init has run. While no config is set, the boolean methods
 * return false and the key method returns an empty string.
 */
package com.ixnobex.feature.activation.impl;

import com.ixnobex.feature.activation.publish.config.ActivationConfig;
import com.ixnobex.feature.channel.api.InstallConfig;

public class ActivationChannelAdapter implements InstallConfig {

    @Override
    public boolean isGpInstallReferrerEnabled() {
        ActivationConfig config = getConfig();
        return config == null ? false : config.isCacheEnabled();
    }

    @Override
    public boolean isGpReferrerEnabled() {
        ActivationConfig config = getConfig();
        return config == null ? false : config.isRetryEnabled();
    }

    @Override
    public String getAppsFlyerKey() {
        ActivationConfig config = getConfig();
        // The key comes from the config's tag value. An empty string, not null, is returned when
        // no config is set.
        return config == null ? "" : config.getTag();
    }

    @Override
    public boolean isInstallInfoEnabled() {
        ActivationConfig config = getConfig();
        return config == null ? false : config.isAutoSignin();
    }

    @Override
    public boolean isApkSourceEnabled() {
        ActivationConfig config = getConfig();
        return config == null ? false : config.isReportEnabled();
    }

    /**
     * Not cached: this returns ActivationImpl's config field, which stays null until
     * ActivationImpl.init stores one.
     */
    private ActivationConfig getConfig() {
        return ActivationImpl.getInstance().getConfig();
    }
}
