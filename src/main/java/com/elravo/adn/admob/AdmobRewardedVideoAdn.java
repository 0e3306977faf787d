/*
 * Wraps a Google Mobile Ads rewarded ad in the SDK's ResumableAd lifecycle. loadAd creates a fresh
 * RewardedAd and starts its request on a posted runnable; the load callback reports success
 * through buildProduct, or failure through onAdError with a mapped error. show needs a live
 * activity and a loaded ad. The show callback turns open, close and reward events into the SDK's
 * callbacks.
 */
package com.elravo.adn.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

public class AdmobRewardedVideoAdn extends ResumableAd {

    private RewardedAd rewardedAd;
    @Override
    public final void checkoutAdnSdkBuildIn() {
        // The class literal makes this method fail at run time if the rewarded listener class is
        // not on the classpath; the string is discarded.
        String sClass = RewardedVideoAdListener.class.getName();
    }

    /**
     * Placement id read once in the constructor; every RewardedAd this adapter creates is bound to
     * it.
     */
    private String adUnitId;

    public AdmobRewardedVideoAdn(AdnSettings settings, AdTask taskFactory) {
        super(settings, taskFactory);
        this.adUnitId = adnInfo.getPlacementId();
    }

    @Override
    public void show() {
        // The activity is held by reference and may be gone; on failure this only logs and
        // returns, with no error callback.
        if (slotInfo.activityRef == null || slotInfo.activityRef.get() == null) {
            Logger.log("Activity is not set or recycle, show ad failed");
            return;
        }

        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show(slotInfo.activityRef.get(), rewardedAdCallback);
        } else {
            Logger.log("RewardedVideoAd is not ready");
        }
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);
        // Each load replaces the field with a new ad. The final local lets the runnable keep using
        // this instance even if the field changes before it runs.
        final RewardedAd ad = new RewardedAd(context, adUnitId);
        rewardedAd = ad;
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder builder = new AdRequest.Builder();
                // A non-empty per-network config value is added as a test device, next to a fixed
                // one.
                String adTestDevices = slotInfo.getConfigValue(adnInfo.getAdnId());
                if (StringUtil2.isNotEmpty(adTestDevices)) {
                    String[] AdmobRewardedVideoAdn = {"Test Device ID:" + adTestDevices};
                    builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                    builder.addTestDevice(adTestDevices);
                }
                ad.loadAd(builder.build(),rewardedAdLoadCallback);
                // onAdSend is reported as soon as the request is issued, before any load callback.
                onAdSend();
                String[] AdmobRewardedVideoAdn = {"load ad send"};
            }
        });
    }

    @Override
    public boolean isReadyForShow() {
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Only the reference is dropped, so isReadyForShow turns false and show logs instead of
        // showing.
        rewardedAd = null;
    }


    /***********************************************
     *               内部监听类                     *
     ***********************************************/

    private RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            // Ad opened
            String[] AdmobRewardedVideoAdn = {"onRewardedAdOpened，rewarded video ad opened"};

            // Opening counts as the show: the show callback and event 1 are sent together.
            sendShowCallBack(adAdapter);
            sendAdEventCallBack(adAdapter, 1, null);

        }

        @Override
        public void onRewardedAdClosed() {
            // Ad closed
            String[] AdmobRewardedVideoAdn = {"onRewardedAdClosed"};
            sendCloseCallBack(adAdapter);
        }

        @Override
        public void onUserEarnedReward(RewardItem reward) {
            String[] AdmobRewardedVideoAdn = {"onUserEarnedReward"};
            // A reward sends event 4, then event 3 with the reward amount.
            sendAdEventCallBack(adAdapter, 4, null);
            sendAdEventCallBack(adAdapter, 3, reward.getAmount());
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            String[] AdmobRewardedVideoAdn = {"onRewardedAdFailedToShow"};
            // Ad failed to display.
        }
    };

    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            // Ad successfully loaded.
            String[] AdmobRewardedVideoAdn = {"onRewardedAdLoaded called"};
            buildProduct();

        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            // Ad failed to load.
            String[] AdmobRewardedVideoAdn = {"onRewardedAdFailedToLoad", "error code:" + errorCode};
            // For example, code 3 becomes NO_FILL, code 2 becomes NETWORK_ERROR, and any other
            // code becomes INTERNAL_ERROR.
            onAdError(AdmobUtils.mapErrorCode(errorCode));
        }
    };
}
