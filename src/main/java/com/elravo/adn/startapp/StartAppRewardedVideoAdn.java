/*
 * Loads and shows a StartApp rewarded video for one placement under the ResumableAd contract.
 * loadAd needs a live activity and a successful StartAppHelper.waitForInitialization. It then
 * creates a StartAppAd, sets this instance as its VideoListener, registers a lifecycle listener
 * and loads in REWARDED_VIDEO mode. Load, display and video-completion events come back to this
 * instance. They become product, error, show, close, click and numbered ad-event reports, and
 * pause and resume are forwarded to the ad.
 */
package com.elravo.adn.startapp;

import android.app.Activity;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

import java.lang.ref.WeakReference;

public class StartAppRewardedVideoAdn extends ResumableAd implements VideoListener, AdDisplayListener,
        AdEventListener {

    /**
     * Set by each successful loadAd and cleared by destroy; the null checks below cover calls made
     * outside that window.
     */
    private StartAppAd ad;
    /**
     * Held here because LifecycleTracker keeps listeners only weakly.
     */
    private StartAppHelper.StartAppActivityListener activityListener;

    public StartAppRewardedVideoAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
        StartAppHelper.init(adnInfo.getAdnAppKey(), adTask.activityRef);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        VideoListener.class.getName();
    }

    @Override
    public void pause() {
        if (ad != null) {
            // Forwarded only while an ad exists; before a load or after destroy nothing happens.
            ad.onPause();
        }
    }

    @Override
    public void resume() {
        if (ad != null) {
            ad.onResume();
        }
    }

    @Override
    public boolean isReadyForShow() {
        return ad != null && ad.isReady();
    }

    @Override
    public void show() {
        if (ad != null) {
            ad.showAd(adnInfo.getPlacementId(), this);
        }
    }

    /**
     * The reference and the lifecycle listener are dropped. The SDK ad receives no release call.
     */
    @Override
    public void destroy() {
        if (ad != null) {
            ad = null;
        }
        if (activityListener != null) {
            LifecycleTracker.getInstance().removeListener(activityListener);
            activityListener = null;
        }
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);
        WeakReference<Activity> activityWeakReference = slotInfo.activityRef;
        Activity activity = activityWeakReference == null ? null : activityWeakReference.get();

        // Fails with INIT_ERROR before waiting when the activity is gone.
        if (activity == null) {
            reportAdError(AdError2.INIT_ERROR);
            return;
        }

        if (!StartAppHelper.waitForInitialization()) {
            reportAdError(AdError2.INIT_ERROR);
            String[] logParams = {
                    "adn is not initialized"
            };
            return;
        }

        ad = new StartAppAd(activity);
        // The video listener is set before the load, so onVideoCompleted can reach this instance.
        ad.setVideoListener(this);
        // listens to activity life cycle
        activityListener = new StartAppHelper.StartAppActivityListener(activityWeakReference, this.ad);
        LifecycleTracker.getInstance().addListener(activityListener);

        ad.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdPreferences().setAdTag(adnInfo.getPlacementId()),
                StartAppRewardedVideoAdn.this);
        onAdSend();
        String[] logParams = {
                "load ad send"
        };
    }

    /**
     * Shared failure path that passes the error to onAdError and logs its code.
     */
    private void reportAdError(AdError2 error) {
        onAdError(error);
        String[] logParams = {
                "onRequestFailure", "error message:" + error.getErrorCode()
        };
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Builds the product on any receive event, without checking readiness.
        buildProduct();
        String[] logParams = {
                "onReceiveAd"
        };
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        reportAdError(AdError2.LOAD_ERROR);
        String[] logParams = {
                "onFailedToReceiveAd, msg = " + (ad == null ? "null" : ad.getErrorMessage())
        };
    }

    @Override
    public void onVideoCompleted() {
        String[] logParams = {
                "onVideoCompleted, Grant user with the reward"
        };
        // Completion sends ad event 3 and then 4, the same codes the IronSource rewarded adapter
        // sends on reward and on close. Here both come from this one callback.
        sendAdEventCallBack(adAdapter, 3, null);
        sendAdEventCallBack(adAdapter, 4, null);
    }

    @Override
    public void adHidden(Ad ad) {
        String[] logParams = {
                "adHidden", "ad tag (placement id) = " + adnInfo.getPlacementId()
        };
        // The close callback comes from adHidden, separately from the completion events.
        sendCloseCallBack(adAdapter);
    }

    @Override
    public void adDisplayed(Ad ad) {
        String[] logParams = {
                "adDisplayed", "ad tag (placement id) = " + adnInfo.getPlacementId()
        };
        sendShowCallBack(adAdapter);
        // The show is reported before ad event 1, the same order the IronSource rewarded adapter
        // uses on open.
        sendAdEventCallBack(adAdapter, 1, null);
    }

    @Override
    public void adClicked(Ad ad) {
        String[] logParams = {
                "adClicked", "ad tag (placement id) = " + adnInfo.getPlacementId()
        };
        sendClickCallBack(adAdapter);
    }

    @Override
    public void adNotDisplayed(Ad ad) {
        String[] logParams = {
                "adNotDisplayed", "ad tag (placement id) = " + adnInfo.getPlacementId()
        };
        // A failed display ends the show, so the caller is not left waiting.
        sendCloseCallBack(adAdapter);
    }
}
