/*
 * Adapts IronSource demand-only rewarded video to the ResumableAd contract for one placement id. A
 * static AdnLoadSlots gates every load. Only an admitted instance waits for the shared
 * initialization, installs itself as the SDK rewarded listener and requests the ad. The SDK calls
 * this instance directly for load, open, reward, click, close and failure. Pause and resume of the
 * activity are forwarded by the ActivityCallback registered in the constructor.
 */
package com.elravo.adn.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.waterfall.AdnLoadSlots;

public class IronSourceRewardedVideoAdn extends ResumableAd implements ISDemandOnlyRewardedVideoListener {

    /**
     * The limiter is static, so slots are counted across every rewarded instance in the process.
     * An admitted instance gives its slot back on timeout, on init or load failure, on show
     * failure, on close or on destroy.
     */
    private static AdnLoadSlots loadLimiter = new AdnLoadSlots();

    private IronSourceHelper.ActivityCallback listener;

    public IronSourceRewardedVideoAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
        Activity activity = adTask.activityRef == null ? null : adTask.activityRef.get();
        listener = new IronSourceHelper.ActivityCallback(activity);
        LifecycleTracker.getInstance().addListener(listener);
        IronSourceHelper.init(adnInfo.getAdnAppKey(), slotInfo.activityRef);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Only resolves an IronSource SDK class and discards its name; a missing class fails here.
        ISDemandOnlyRewardedVideoListener.class.getName();
    }

    @Override
    public boolean isReadyForShow() {
        return IronSource.isISDemandOnlyRewardedVideoAvailable(adnInfo.getPlacementId());
    }

    @Override
    public void show() {
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(adnInfo.getPlacementId())) {
            String[] logParams = {
                    "showRewardedVideo called, instanceId = " + adnInfo.getPlacementId()
            };
            IronSource.showISDemandOnlyRewardedVideo(adnInfo.getPlacementId());
        } else {
            String[] logParams = {
                    "show called failed, rewarded video ad is not available"
            };
        }
    }

    /**
     * Left empty; IronSource pause and resume come from ActivityCallback instead.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        String[] logParams = {
                "destroy called."
        };
        if (listener != null) {
            LifecycleTracker.getInstance().removeListener(listener);
            listener = null;
        }
        loadLimiter.release(this);
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);
        // The limiter's answer picks the path. Below zero the load is rejected with LOAD_REJECTED;
        // zero returns with no error and no request; above zero this instance goes on to load.
        int result = loadLimiter.offer(this);

        if (result <= 0) {
            if (result < 0) {
                onAdError(AdError2.LOAD_REJECTED);
                String[] logParams = {
                        "adn is loading and new requests are not allowed, please wait preview ad use end."
                };
            } else {
                String[] logParams = {
                        "adn is loading and new requests are not allowed, hang up this one."
                };
            }
            return;
        }

        // The slot taken by offer is returned here, since no load event will come to release it.
        if (!IronSourceHelper.waitForInitialization()) {
            onAdError(AdError2.INIT_ERROR);
            loadLimiter.release(this);
            String[] logParams = {
                    "adn is not initialized"
            };
            return;
        }

        // Each load sets this instance as the rewarded listener, replacing whatever an earlier
        // load installed.
        IronSource.setISDemandOnlyRewardedVideoListener(this);
        IronSource.loadISDemandOnlyRewardedVideo(adnInfo.getPlacementId());
        // Unlike in the interstitial adapter, onAdSend follows the load request rather than
        // preceding it.
        onAdSend();
        String[] logParams = {
                "IronSource load rewarded ad."
        };
    }

    @Override
    public final void onLoadAdTimeOut() {
        // A load that times out still holds a slot, so the slot is returned after the base class
        // handles the timeout.
        super.onLoadAdTimeOut();
        loadLimiter.release(this);
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String instanceId) {
        // Load success does not release the slot, so the slot stays taken while the ad waits to be
        // shown.
        buildProduct();
        String[] logParams = {
                "onRewardedVideoAdLoadSuccess", "instanceId:" + instanceId
        };
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
        String[] logParams = {
                "onRewardedVideoAdLoadFailed", "instanceId:" + instanceId,
                " error:" + (error == null ? "" : error)
        };

        onAdError(AdError2.LOAD_ERROR);
        loadLimiter.release(this);
    }

    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        String[] logParams = {
                "onRewardedVideoAdOpened", "instanceId:" + instanceId
        };
        sendShowCallBack(adAdapter);
        // Opened reports the show and then ad event 1; the close path sends event 4 before the
        // close callback.
        sendAdEventCallBack(adAdapter, 1, null);
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        String[] logParams = {
                "onRewardedVideoAdClosed", "instanceId:" + instanceId
        };

        sendAdEventCallBack(adAdapter, 4, null);
        sendCloseCallBack(adAdapter);
        loadLimiter.release(this);
    }

    /**
     * A show failure ends the show, as a close does, and the slot is released here.
     */
    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
        String[] logParams = {
                "onRewardedVideoAdShowFailed", "instanceId:" + instanceId,
                " error:" + (error == null ? "" : error)
        };
        sendCloseCallBack(adAdapter);
        loadLimiter.release(this);
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId) {
        String[] logParams = {
                "onRewardedVideoAdClicked", "instanceId:" + instanceId
        };
        sendClickCallBack(adAdapter);
    }


    @Override
    public void onRewardedVideoAdRewarded(String instanceId) {
        String[] logParams = {
                "onRewardedVideoAdRewarded", "instanceId : " + instanceId
        };
        // The reward is reported only as ad event 3 and does not touch the slot.
        sendAdEventCallBack(adAdapter, 3, null);
    }
}
