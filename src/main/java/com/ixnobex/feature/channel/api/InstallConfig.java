/*
 * Switches for each install-attribution source, plus the AppsFlyer key whose non-emptiness enables
 * that source.
 */
package com.ixnobex.feature.channel.api;

public interface InstallConfig {

    boolean isGpInstallReferrerEnabled();

    boolean isGpReferrerEnabled();

    String getAppsFlyerKey();

    boolean isInstallInfoEnabled();

    boolean isApkSourceEnabled();
}
