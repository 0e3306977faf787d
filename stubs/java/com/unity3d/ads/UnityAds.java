/* Stand-in for the Unity Ads SDK (not served by a registry): the members the ad adapters call. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in reaches no ad server: initialize succeeds and announces the default placements
 * ("video", "rewardedVideo", "banner") ready; once initialized any non-empty placement is ready
 * with one plain ad, and show() reports its start and a completed finish (no screen is drawn).
 */
public final class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<String> DEFAULT_PLACEMENTS = Arrays.asList("video", "rewardedVideo", "banner");
    private static final List<IUnityAdsListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean initialized;

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        if (gameId == null || gameId.isEmpty()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener l : listeners) {
                        l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "game id is empty");
                    }
                }
            });
            return;
        }
        initialized = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (String placement : DEFAULT_PLACEMENTS) {
                    for (IUnityAdsListener l : listeners) {
                        l.onUnityAdsReady(placement);
                    }
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static void show(Activity activity, final String placementId) {
        final boolean ready = isReady(placementId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener l : listeners) {
                    if (!ready) {
                        l.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
                        continue;
                    }
                    l.onUnityAdsStart(placementId);
                    l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }
}
