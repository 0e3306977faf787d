package com.elravo.api;

import android.app.Activity;
import android.app.Application;

import com.elravo.ads.AdContext;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.context.AdLoader2;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.request.GlobalConfigRequest;
import com.elravo.sdk.util2.ThreadManager;

/**
 * SDK entry: init builds the business context from the host's InitConfig, watches the activities
 * and fetches the global config in the background. Loads go through the core's AdLoader2.
 */
public final class AdSdk {
    private static volatile AdContext context;

    private AdSdk() {
    }

    public static synchronized void init(Application application, InitConfig initConfig, AdConfig adConfig) {
        if (context != null) {
            return;
        }
        BusinessContext.init(application, adConfig);
        application.registerActivityLifecycleCallbacks(LifecycleTracker.getInstance());
        final AdContext adContext = new AdContext(application, initConfig);
        context = adContext;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                new GlobalConfigRequest(adContext).fetch(false, false);
            }
        });
    }

    public static boolean isInitialized() {
        return context != null;
    }

    /** The business context, or null before init. */
    public static BusinessContext getContext() {
        return context;
    }

    /** Starts a load of the slot (adType 1 native, 2 banner, 3 interstitial, 4 rewarded). */
    static boolean load(Activity activity, String slotKey, int adType, AdTask.TaskCallback callback) {
        if (context == null) {
            callback.onFailed(AdError2.SDK_NOT_INITIALIZED);
            return false;
        }
        AdTask.Builder builder = new AdTask.Builder().withActivity(activity);
        builder.slotKey = slotKey;
        builder.adType = adType;
        builder.loadType = 1;
        builder.context = context;
        builder.callback = callback;
        AdLoader2.Holder.instance.load(builder.build());
        return true;
    }
}
