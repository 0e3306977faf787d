/*
 * Finds the active network through ConnectivityManager and classifies it into internal type
 * numbers, which the public getters map to codes and names. getRawNetworkType is the core: Wi-Fi
 * or a mobile subtype becomes -1 to 6, or the raw subtype when none of the cases match. The static
 * field state, when set, short-circuits getActiveNetworkInfo, isWifi and isConnected. This class
 * only reads it, so normally each call queries the system afresh.
 */
package com.elravo.sdk.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravo.sdk.business.context.BusinessContext;

import java.util.HashMap;

/**
 * 网络消息util
 */
public class NetworkUtil {
    private static HashMap<String, String> cache;
    private static NetworkState state;

    /**
     * Holds override answers for network queries; a null field falls back to a live query.
     */
    public static final class NetworkState {
        public Boolean connected;
        public NetworkInfo networkInfo;
        public Boolean wifi;
    }

    /**
     * Maps the internal types to codes: no network and other give 0, the three 2G kinds give 4, 3G
     * gives 5, Wi-Fi gives 2 and 4G gives 6. For example, mobile subtype 2 gives internal type 3,
     * which gives code 4.
     */
    public static int getNetworkTypeCode() {
        switch (getRawNetworkType()) {
            case -1:
                return 0;
            case 0:
                return 0;
            case 1:
                return 4;
            case 2:
                return 4;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 2;
            case 6:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Unlisted raw values, such as an unknown mobile subtype passed through unchanged, read as
     * "other".
     */
    public static String getNetworkTypeName() {
        switch (getRawNetworkType()) {
            case -1:
                return "-1";
            case 0:
                return "other";
            case 1:
                return "2G";
            case 2:
                return "2.5G";
            case 3:
                return "2.75G";
            case 4:
                return "3G";
            case 5:
                return "wifi";
            case 6:
                return "4G";
            default:
                return "other";
        }
    }

    public static NetworkInfo getActiveNetworkInfo() {
        if (state != null) {
            synchronized (NetworkUtil.class) {
                // state is checked again under the class lock before it is used.
                if (state != null) {
                    return state.networkInfo;
                }
            }
        }
        NetworkInfo acquiredNetworkInfo = null;
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) BusinessContext.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return acquiredNetworkInfo;
            }
            // Prefers the default active network if it is connected. If isConnected throws, that
            // network is returned anyway.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                try {
                    connected = info.isConnected();
                } catch (Exception e) {
                    return info;
                }
                if (connected) {
                    return info;
                }
            }
            // Otherwise the method scans all networks and returns the first connected one, or null
            // if none is connected.
            NetworkInfo[] networkInfoArray = cm.getAllNetworkInfo();
            if (networkInfoArray == null) {
                return acquiredNetworkInfo;
            }
            int i = 0;
            while (i < networkInfoArray.length) {
                if (networkInfoArray[i] == null || !networkInfoArray[i].isConnected()) {
                    connected = false;
                } else {
                    connected = true;
                }
                if (connected) {
                    return networkInfoArray[i];
                }
                i++;
            }
            return acquiredNetworkInfo;
        } catch (Exception e) {
            // Any exception, such as one caused by a null app context, gives null, which callers
            // read as "no network".
            return acquiredNetworkInfo;
        }
    }

    // -1: no network, 1: 2G, 2: 2.5G, 3: 2.75G, 4: 3G, 5: wifi, 6: 4G; other values are the raw mobile subtype
    private static int getRawNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null) {
            return -1;
        }
        // Wi-Fi becomes 5. Every other transport is classified by its mobile subtype, so a network
        // reporting subtype 0 returns 0 and reads as "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 5;
            default: {
                int subtype = info.getSubtype();
                switch (subtype) {
                    // For example, subtype 1 returns 2, subtype 13 returns 6, and a subtype not
                    // listed here, such as 0, is returned as it is.
                    case 1:
                        return 2;
                    case 2:
                    case 7:
                        return 3;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                    case 17:
                        return 4;
                    case 4:
                    case 11:
                    case 16:
                        return 1;
                    case 13:
                    case 18:
                        return 6;
                    default:
                        return subtype;
                }
            }
        }
    }

    /**
     * Keeps -1 and 1 to 6 and turns any other raw value into 0, so is4G and isWifi compare against
     * a fixed set of values.
     */
    private static int normalizeNetworkType() {
        int type = getRawNetworkType();
        switch (type) {
            case -1:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return type;
            default:
                return 0;
        }
    }

    public static boolean is4G() {
        return normalizeNetworkType() == 6;
    }

    public static boolean isWifi() {
        if (state != null) {
            synchronized (NetworkUtil.class) {
                // A set wifi override wins over the live check; a null override falls through to
                // the live check.
                if (state == null || state.wifi == null) {
                } else {
                    Boolean valueOf = Boolean.valueOf(state.wifi.booleanValue());
                    return valueOf.booleanValue();
                }
            }
        }
        if (normalizeNetworkType() == 5) {
            return true;
        }
        return false;
    }

    public static boolean isConnected() {
        if (state != null) {
            synchronized (NetworkUtil.class) {
                if (state == null || state.connected == null) {
                } else {
                    Boolean valueOf = state.connected;
                    return valueOf.booleanValue();
                }
            }
        }
        // getActiveNetworkInfo returns non-null only when a connected network was found or when
        // the connection check itself threw.
        if (getActiveNetworkInfo() != null) {
            return true;
        }
        return false;
    }
}
