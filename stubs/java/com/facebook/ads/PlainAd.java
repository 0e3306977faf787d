/* Stand-in for the Facebook Audience Network SDK (not served by a registry): the members the ad adapters call. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * The load every stand-in ad shares: the stand-in reaches no ad server, so a load delivers one
 * plain ad for the placement (on the main thread) unless the placement id is empty (no fill).
 */
abstract class PlainAd implements Ad {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    final String placementId;
    boolean loaded;
    boolean destroyed;

    PlainAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    abstract AdListener listener();

    void startLoad() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = listener();
                if (destroyed || listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(PlainAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                    return;
                }
                loaded = true;
                listener.onAdLoaded(PlainAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
