/* Stand-in for the StartApp SDK (not served by a registry): the members the ad adapters call. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

public final class StartAppSDK {
    static volatile String appId;

    private StartAppSDK() {
    }

    public static void init(Activity activity, String applicationId, boolean returnAds) {
        appId = applicationId;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
