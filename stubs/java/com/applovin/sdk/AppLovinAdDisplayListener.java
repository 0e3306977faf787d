/* Stand-in for the AppLovin SDK (not served by a registry): the members the ad adapters call. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
