package com.ixnobex.feature.base.host;

/**
 * The install's identity as the activation library keeps it: app id and key, channel, device id,
 * language, region and country. The activation part registers the implementation.
 */
public interface AppInfo {
    String getAppId();

    String getAppKey();

    String getChannel();

    String getDeviceId();

    String getLanguage();

    String getRegion();

    String getCountry();
}
