/* Stand-in for the StartApp SDK (not served by a registry): the members the ad adapters call. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

/**
 * The stand-in reaches no ad server: after StartAppSDK.init, a load with an ad tag gives one plain
 * ad; showAd reports it displayed (and a rewarded video completed); no screen is drawn.
 */
public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC, FULLPAGE, OFFERWALL, REWARDED_VIDEO, VIDEO, OVERLAY
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean splashEnabled = true;
    private static boolean autoInterstitialEnabled = true;
    private AdMode mode;
    private VideoListener videoListener;
    private boolean paused;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        splashEnabled = false;
    }

    public static void disableAutoInterstitial() {
        autoInterstitialEnabled = false;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void loadAd(final AdMode adMode, final AdPreferences preferences, final AdEventListener listener) {
        mode = adMode;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (StartAppSDK.appId == null || StartAppSDK.appId.isEmpty()) {
                    errorMessage = "SDK not initialized";
                    listener.onFailedToReceiveAd(StartAppAd.this);
                } else if (preferences.getAdTag() == null || preferences.getAdTag().isEmpty()) {
                    errorMessage = "No fill";
                    listener.onFailedToReceiveAd(StartAppAd.this);
                } else {
                    ready = true;
                    listener.onReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean showAd(String adTag, final AdDisplayListener listener) {
        final boolean shown = ready && !paused;
        ready = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    listener.adNotDisplayed(StartAppAd.this);
                    return;
                }
                listener.adDisplayed(StartAppAd.this);
                if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
                    videoListener.onVideoCompleted();
                }
                // adHidden follows at once in this stub, while the SDK sends it only when the user
                // closes the ad.
                listener.adHidden(StartAppAd.this);
            }
        });
        return shown;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
