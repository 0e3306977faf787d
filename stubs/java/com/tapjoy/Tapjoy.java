/* Stand-in for the Tapjoy SDK (not served by a registry): the members the ad adapters call. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/** connect succeeds (on the caller's thread) for a non-empty SDK key. */
public final class Tapjoy {
    private static volatile boolean connected;
    private static String userConsent;
    private static Activity activity;

    private Tapjoy() {
    }

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        connected = sdkKey != null && !sdkKey.isEmpty();
        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
        return connected;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void onActivityStart(Activity started) {
        activity = started;
    }

    public static void onActivityStop(Activity stopped) {
        if (activity == stopped) {
            activity = null;
        }
    }
}
