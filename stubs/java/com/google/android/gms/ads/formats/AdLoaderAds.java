/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the members the ad adapters call. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

/** Makes the plain native ads for the AdLoader (their constructors are package-private). */
public final class AdLoaderAds {
    private AdLoaderAds() {
    }

    public static NativeAppInstallAd appInstallAd(String adUnitId, AdListener listener) {
        return new NativeAppInstallAd(adUnitId, listener);
    }

    public static NativeContentAd contentAd(String adUnitId, AdListener listener) {
        return new NativeContentAd(adUnitId, listener);
    }
}
