/*
 * Reads the Google advertising id (GAID) in two ways. fetchAdvertisingId calls Play services'
 * AdvertisingIdClient directly and refuses to run on the main thread, while getGaid goes through
 * AdvertisingIdHelper. Both return null when the lookup throws or yields no info.
 */
package com.ixnobex.feature.activation.util;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixnobex.library.base.log.LogManager;

public class AdvertisingIdUtil {

    public static String fetchAdvertisingId(final Context context) {
        // getAdvertisingIdInfo blocks on Play services, so main-thread callers get
        // IllegalThreadStateException instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Can not be called in main thread!");
        }
        AdvertisingIdClient.Info info = null;
        // Any exception is logged and swallowed, leaving info null, so the method returns null.
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.exception("AdvertisingUtil", "get gaid exception", e);
        }
        String id = null;
        if(info != null){
            id = info.getId();
            LogManager.debug("AdvertisingUtil: gaid - %s", id);
        }
        return id;
    }

    public static String getGaid(Context context) {
        String gaid = null;
        try {
            // There is no thread check on this path; any exception is printed and null is
            // returned.
            AdvertisingIdHelper.Info adInfo = AdvertisingIdHelper.getInfo(context);
            gaid = adInfo != null ? adInfo.getId() : null;
            LogManager.debug("gaid", "getGaid -- 2 --" + gaid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gaid;
    }

}
