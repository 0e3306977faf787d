/* Stand-in for the Vungle SDK (not served by a registry): the members the ad adapters call. */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The stand-in reaches no ad server: init succeeds at once (on the caller's thread), a load of a non-empty placement gives
 * one plain ad, and playing it reports start and a completed end (no screen is drawn).
 */
public final class Vungle {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static final Set<String> placements = new LinkedHashSet<>();
    private static final Set<String> loaded = new LinkedHashSet<>();

    private Vungle() {
    }

    public static void init(String appId, Context context, final InitCallback callback, VungleSettings settings) {
        initialized = true;
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized Collection<String> getValidPlacements() {
        return new ArrayList<>(placements);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
                } else if (placementId == null || placementId.isEmpty()) {
                    callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
                } else {
                    synchronized (Vungle.class) {
                        placements.add(placementId);
                        loaded.add(placementId);
                    }
                    callback.onAdLoad(placementId);
                }
            }
        });
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean ready;
        synchronized (Vungle.class) {
            ready = loaded.remove(placementId);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
                    return;
                }
                callback.onAdStart(placementId);
                callback.onAdEnd(placementId, true, false);
            }
        });
    }
}
