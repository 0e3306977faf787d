/*
 * Finds a usable network connection and labels its generation. getActiveNetworkInfo is the single
 * lookup: isConnected only tests its result for null, and getNetworkType grades the same result
 * into a small code that getNetworkTypeName turns into a string such as "WIFI" or "4G". Each call
 * queries ConnectivityManager afresh through the application context, so nothing is cached between
 * calls.
 */
package com.lanreza.starhalo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.BaseContext;

public class NetworkUtils  {
    public static boolean isConnected() {
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        return activeNetwork != null;
    }


    /**
     * Prefers the active network when it reports connected; otherwise it scans every network and
     * returns the first connected one, and it returns null when none is connected, when
     * ConnectivityManager is unavailable, or when a lookup throws.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        NetworkInfo activeNetworkInfo = null;
        ConnectivityManager connectivityManager;
        try {
            connectivityManager = (ConnectivityManager) BaseContext.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    try {
                        // An active network that exists but is not connected falls through to the
                        // scan below instead of being returned.
                        if (activeNetworkInfo.isConnected()) {
                            return activeNetworkInfo;
                        }
                    } catch (Exception e) {
                        // If isConnected itself throws, the active network is returned unchecked
                        // rather than discarded.
                        e.printStackTrace();
                        return activeNetworkInfo;
                    }
                }
            } else {
                Logger.logWarn("NetworkUtil","ConnectivityStatusisQuickNet,ConnectivityManager==null");
                return null;
            }

            //当没有激活网络时，但存在有效连接时
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null){
                for(int i=0; i < networkInfos.length; i++){
                    if (networkInfos[i] != null && networkInfos[i].isConnected()){
                        return networkInfos[i];
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps the code from getNetworkType: -1 means no connected network and 1 to 6 carry labels;
     * any other value comes straight from an unlisted subtype, so NETWORK_TYPE_UNKNOWN (0) yields
     * "0" and NETWORK_TYPE_NR (20) yields "UNKNOWN20".
     */
    public static String getNetworkTypeName() {
        int networkType = getNetworkType();
        switch(networkType) {
            case -1:
                return "-1";
            case 0:
                return "0";
            case 1:
                return "2G";
            case 2:
                return "2.5G";
            case 3:
                return "2.75G";
            case 4:
                return "3G";
            case 5:
                return "WIFI";
            case 6:
                return "4G";
            default:
                return "UNKNOWN" + networkType;
        }
    }

    /**
     * Returns -1 when nothing is connected and 5 for TYPE_WIFI; otherwise it grades the subtype,
     * giving 1 for CDMA, iDEN and GSM, 2 for GPRS, 3 for EDGE and 1xRTT, 4 for UMTS, EVDO, the
     * HSPA family, eHRPD and TD-SCDMA, and 6 for LTE and IWLAN.
     */
    private static int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null) {
            return -1;
        } else {
            int type = info.getType();
            // Every type other than TYPE_WIFI is graded by its TelephonyManager subtype.
            if (type == ConnectivityManager.TYPE_WIFI) {
                return 5;
            } else {
                type = info.getSubtype();
                switch(type) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 6;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return 6;
                    // Any unlisted subtype is returned as its raw TelephonyManager value, which
                    // getNetworkTypeName prints either as is or after "UNKNOWN".
                    default:
                        return type;
                }
            }
        }
    }
}
