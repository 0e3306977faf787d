/* Stand-in for the AppLovin SDK (not served by a registry): the members the ad adapters call. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in reaches no ad server: a load for a non-empty zone (with an SDK key) gives one plain
 * ad, on the main thread; otherwise error 204 (no fill).
 */
public final class AppLovinAdService {
    public static final int NO_FILL = 204;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static long nextId = 1;
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (sdk.getSdkKey() == null || sdk.getSdkKey().isEmpty() || zoneId == null || zoneId.isEmpty()) {
                    listener.failedToReceiveAd(NO_FILL);
                    return;
                }
                final long id;
                synchronized (AppLovinAdService.class) {
                    id = nextId++;
                }
                listener.adReceived(new AppLovinAd() {
                    @Override
                    public String getZoneId() {
                        return zoneId;
                    }

                    @Override
                    public long getAdIdNumber() {
                        return id;
                    }
                });
            }
        });
    }
}
