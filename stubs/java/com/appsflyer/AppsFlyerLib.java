// A stand-in for the AppsFlyer SDK entry point (com.appsflyer.AppsFlyerLib). There is no attribution
// server here: tracking reports every install as organic, with is_first_launch true only on the
// first start, and events are only logged.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    public void startTracking(Application application) {
        SharedPreferences prefs = application.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
        boolean first = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        final Map<String, String> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", String.valueOf(first));
        final AppsFlyerConversionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onInstallConversionDataLoaded(data);
                }
            });
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyerLib", "event " + eventName + " " + eventValues + " key=" + devKey);
    }

    /**
     * Only logs here; the real SDK sends the token to AppsFlyer's servers for uninstall
     * measurement.
     */
    public void updateServerUninstallToken(Context context, String token) {
        Log.d("AppsFlyerLib", "uninstall token " + token);
    }
}
