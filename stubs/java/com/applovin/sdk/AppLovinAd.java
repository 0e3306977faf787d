/* Stand-in for the AppLovin SDK (not served by a registry): the members the ad adapters call. */
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();

    long getAdIdNumber();
}
