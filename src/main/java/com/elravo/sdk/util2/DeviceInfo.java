/*
 * Reads device and app values for request parameters from Android services on each call, giving ""
 * or 0 when a value is unavailable. The advertising id works differently: a call that finds it
 * unknown starts at most one background lookup through Google Play services and returns "", and
 * later calls return the stored result. isAdTrackingLimited reports true until a non-empty id is
 * stored.
 */
package com.elravo.sdk.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device and app facts for request parameters (each read on call; the advertising id is fetched
 * once in the background and is "" until it is known).
 */
public final class DeviceInfo {
    /**
     * volatile, so the background thread's write is seen without locking; null means not yet
     * known, and "" means the lookup failed or found no id.
     */
    private static volatile String advertisingId;
    /**
     * Read and written only under the class lock, and never reset, so at most one lookup is ever
     * started.
     */
    private static boolean fetching;

    public static String getAdvertisingId(final Context context) {
        if (advertisingId == null) {
            synchronized (DeviceInfo.class) {
                // Several threads can pass the null check at once, but only the first one here
                // sets fetching and schedules the lookup.
                if (!fetching) {
                    fetching = true;
                    ThreadManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getAdvertisingIdInfo blocks and may not be called on the main
                                // thread, so it runs on a ThreadManager thread.
                                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                                advertisingId = info == null || info.getId() == null ? "" : info.getId();
                            } catch (Exception e) {
                                // Any failure stores "", which ends lookups: later calls return ""
                                // without retrying.
                                advertisingId = "";
                            }
                        }
                    });
                }
            }
            // Callers get "" while the lookup is pending, including the call that started it.
            return "";
        }
        return advertisingId;
    }

    /** Limited while no advertising id is known. */
    public static boolean isAdTrackingLimited() {
        return advertisingId == null || advertisingId.isEmpty();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Any failure, such as an unknown package name, gives null, which the callers turn
            // into "" or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // No Wi-Fi service, no connection info or no address gives ""; a SecurityException
            // gives "" too.
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMccMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The MCC followed by the MNC as one string; "" when there is no telephony service or no
        // value.
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** "width*height" in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For a width of 1080 and a height of 2340 this gives "1080*2340".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
