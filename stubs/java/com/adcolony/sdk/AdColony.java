/* Stand-in for the AdColony SDK (not served by a registry): the members the ad adapters call. */
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The stand-in reaches no ad server: a request for a zone named at configure gives one plain ad
 * (on the main thread); other zones are not filled.
 */
public final class AdColony {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> zones = new HashSet<>();
    private static Context appContext;
    static volatile AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static boolean configure(Context context, String appId, String... zoneIds) {
        return configure(context, null, appId, zoneIds);
    }

    /**
     * The app options are ignored here and no connection is made; each call adds its zones to
     * those already named, while the real SDK applies the options when it starts.
     */
    public static synchronized boolean configure(Context context, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        appContext = context.getApplicationContext();
        for (String zone : Arrays.asList(zoneIds)) {
            if (zone != null && !zone.isEmpty()) {
                zones.add(zone);
            }
        }
        return true;
    }

    private static synchronized boolean fills(String zoneId) {
        return zones.contains(zoneId);
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (fills(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }

    /**
     * The size and options are ignored, and a filled request always gets the plain text view.
     */
    public static boolean requestAdView(final String zoneId, final AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (fills(zoneId)) {
                    AdColonyAdView view = new AdColonyAdView(appContext, zoneId, listener);
                    listener.onRequestFilled(view);
                    listener.onOpened(view);
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }
}
