/* Stand-in for the ironSource SDK (not served by a registry): the demand-only members the ad adapters call. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

/**
 * The stand-in reaches no ad server: after initISDemandOnly, a load of a non-empty instance gives
 * one plain ad; showing it reports opened (and rewarded for a video) and closed; no screen drawn.
 */
public final class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile String appKey;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> videos = new HashSet<>();

    private IronSource() {
    }

    /**
     * Only the key is kept, and the activity and ad units are ignored; ironSource initialises
     * against its servers instead.
     */
    public static void initISDemandOnly(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
    }

    /**
     * Both lifecycle hooks do nothing here, while the real SDK expects them to follow the
     * activity.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    /**
     * Fill here depends only on a non-empty app key and instance id, whereas the real SDK's fill
     * comes from its ad servers.
     */
    private static boolean fills(String instanceId) {
        return appKey != null && !appKey.isEmpty() && instanceId != null && !instanceId.isEmpty();
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = interstitialListener;
                if (!fills(instanceId)) {
                    if (l != null) {
                        l.onInterstitialAdLoadFailed(instanceId, new IronSourceError(IronSourceError.ERROR_NO_FILL, "No fill"));
                    }
                    return;
                }
                synchronized (IronSource.class) {
                    interstitials.add(instanceId);
                }
                if (l != null) {
                    l.onInterstitialAdReady(instanceId);
                }
            }
        });
    }

    public static synchronized boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return interstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final boolean ready;
        synchronized (IronSource.class) {
            ready = interstitials.remove(instanceId);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = interstitialListener;
                if (l == null) {
                    return;
                }
                if (!ready) {
                    l.onInterstitialAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                    return;
                }
                // Opened and closed are reported back to back with nothing drawn and no click,
                // whereas the real SDK reports closed only when the user dismisses the ad.
                l.onInterstitialAdOpened(instanceId);
                l.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener l = rewardedListener;
                if (!fills(instanceId)) {
                    if (l != null) {
                        l.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(IronSourceError.ERROR_NO_FILL, "No fill"));
                    }
                    return;
                }
                synchronized (IronSource.class) {
                    videos.add(instanceId);
                }
                if (l != null) {
                    l.onRewardedVideoAdLoadSuccess(instanceId);
                }
            }
        });
    }

    public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return videos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final boolean ready;
        synchronized (IronSource.class) {
            ready = videos.remove(instanceId);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener l = rewardedListener;
                if (l == null) {
                    return;
                }
                if (!ready) {
                    l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                    return;
                }
                // Opened, rewarded and closed follow each other at once here with no video played.
                l.onRewardedVideoAdOpened(instanceId);
                l.onRewardedVideoAdRewarded(instanceId);
                l.onRewardedVideoAdClosed(instanceId);
            }
        });
    }
}
