/*
 * Wraps a Google publisher banner as a BannerAd. loadAd builds the request on the calling thread,
 * then a task posted through ThreadManager picks a fixed size from the placement type, creates the
 * PublisherAdView and starts loading. The shared adListener turns SDK events into the base class's
 * error, product, click and close callbacks. A lifecycle listener registered in the constructor
 * pauses and resumes the view as activities change. destroy unregisters that listener and releases
 * the view, so view() returns null afterwards.
 */
package com.elravo.adn.admob;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.adcore.BannerAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.lang.ref.WeakReference;

public class AdmobBannerAdn extends BannerAd {

    /**
     * Created only inside the posted load task, so it is null between loadAd and that task, when
     * the size is unsupported, and after destroy.
     */
    private PublisherAdView adView;

    public AdmobBannerAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
        // activityListener is already non-null here because field initializers run after super()
        // and before the rest of the constructor body; destroy is the only place that removes this
        // registration.
        LifecycleTracker.getInstance().addListener(activityListener);
    }

    /**
     * Touching a Google Mobile Ads class throws NoClassDefFoundError when that SDK is missing from
     * the classpath, so this works as a presence check.
     */
    @Override
    public final void checkoutAdnSdkBuildIn() {
        RewardedVideoAdListener.class.getName();
    }

    /**
     * Returns null until the posted task has built the view, and also after a size failure or
     * destroy.
     */
    public View view() {
        return adView;
    }

    @Override
    public void destroy() {
        // The listener is removed before the view is released; nulling adView then makes pause and
        // resume skip it and view() return null.
        LifecycleTracker.getInstance().removeListener(activityListener);
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
    }

    @Override
    public void loadAd(final LoadCallback callback) {
        super.loadAd(callback);
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // The slot's config value under this network's ID, when non-empty, is added as a test
        // device alongside the fixed ID.
        String testDeviceId = slotInfo.getConfigValue(adnInfo.getAdnId());
        if (StringUtil2.isNotEmpty(testDeviceId)) {
            (new String[1])[0] = "Test Device ID:".concat(String.valueOf(testDeviceId));
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(testDeviceId);
        }
        // Only view creation and loading run in the posted task; the request itself is finished
        // here.
        final PublisherAdRequest adRequest = builder.build();
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                AdSize adSize = null;
                // the placement type selects the banner size
                switch (adnInfo.placementType) {
                    case 2:
                        adSize = new AdSize(300, 250);
                        break;
                    case 3:
                        adSize = new AdSize(300, 50);
                        break;
                    case 4:
                        adSize = new AdSize(320, 100);
                        break;
                    default:
                        break;
                }

                // Any other placement type, for example 1, leaves adSize null and ends with
                // BANNER_SIZE_INVALID, so no view is created and onAdSend is never reached.
                if (adSize == null) {
                    AdError2 error = AdError2.BANNER_SIZE_INVALID.withMessage(" admob banner size not exists.");
                    onAdError(error);
                    return;
                }

                // The view is built with the application context rather than context itself.
                adView = new PublisherAdView(context.getApplicationContext());
                adView.setAdSizes(adSize);
                adView.setAdUnitId(adnInfo.getPlacementId());
                adView.setAdListener(adListener);
                adView.loadAd(adRequest);

                // onAdSend follows adView.loadAd at once and does not wait for the SDK result.
                onAdSend();
                (new String[1])[0] = "load ad send";
            }
        });
    }

    /**
     * Every load failure reports LOAD_FAILED whatever the SDK code; opening the ad counts as a
     * click, closing is passed on, and a successful load builds the product, while impressions,
     * clicks and leaving the app produce no callback.
     */
    final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int code) {
            String[] messages = {"Banner ad failed", "errorCode:".concat(String.valueOf(code))};
            onAdError(AdError2.LOAD_FAILED);
        }

        @Override
        public void onAdLeftApplication() {
            (new String[1])[0] = "onAdLeftApplication";
        }

        @Override
        public void onAdClosed() {
            (new String[1])[0] = "onAdClosed";
            sendCloseCallBack(adAdapter);
        }

        @Override
        public void onAdOpened() {
            (new String[1])[0] = "onAdOpened";
            sendClickCallBack(adAdapter);
        }

        @Override
        public void onAdLoaded() {
            (new String[1])[0] = "onAdLoaded";
            buildProduct();
        }

        @Override
        public void onAdImpression() {
            (new String[1])[0] = "onAdImpression";
        }

        @Override
        public void onAdClicked() {
            (new String[1])[0] = "onAdClicked";
        }
    };

    /**
     * Holds the ad only through a WeakReference; the activity argument is not compared, so every
     * tracked activity's resume or pause reaches the view.
     */
    static class ActivityLifecycleListener extends LifecycleTracker.LifecycleListener {
        private WeakReference<AdmobBannerAdn> activityRef;

        private ActivityLifecycleListener(AdmobBannerAdn admobSdk) {
            activityRef = new WeakReference<AdmobBannerAdn>(admobSdk);
        }

        @Override
        public void onResumed(Activity activity) {
            (new String[1])[0] = "onActivityResumed";
            if (activityRef == null) {
                return;
            }
            // A cleared reference or a null adView makes the callback do nothing.
            AdmobBannerAdn admobBannerAdn = activityRef.get();
            if (admobBannerAdn != null) {
                (new String[1])[0] = "onActivityResumed";
                if (admobBannerAdn.adView != null) {
                    admobBannerAdn.adView.resume();
                }
            }
        }

        @Override
        public void onPaused(Activity activity) {
            (new String[1])[0] = "onActivityPaused";
            if (activityRef == null) {
                return;
            }
            AdmobBannerAdn admobBannerAdn = activityRef.get();
            if (admobBannerAdn != null) {
                (new String[1])[0] = "onActivityPaused";
                if (admobBannerAdn.adView != null) {
                    admobBannerAdn.adView.pause();
                }
            }
        }
    }

    private ActivityLifecycleListener activityListener = new ActivityLifecycleListener(this);

    @Override
    public final boolean isReplaceAdShowFromSdk() {
        return true;
    }
}
