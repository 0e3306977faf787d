/*
 * Wraps an AdColony rewarded video in the host ResumableAd contract. A static AdnLoadSlots shared
 * by every instance gates loading. loadAd asks offer for a slot and stops unless the result is
 * positive. Otherwise it configures the SDK, disables the dialogs, installs a reward listener and
 * posts the request to handler 2. The slot is released on no-fill, on close, on load timeout, or
 * when a filled ad is destroyed. Open sends event 1 before the show callback, and a reward sends
 * events 3 and 4.
 */
package com.elravo.adn.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.waterfall.AdnLoadSlots;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.ThreadManager;

public class AdcolonyRewardedVideoAdn extends ResumableAd {
    /**
     * Static, so every rewarded instance in the process shares the same slots. A slot held by one
     * instance can block loads by the others.
     */
    private static final AdnLoadSlots loadManager = new AdnLoadSlots();
    /**
     * Set on fill and cleared by destroy, including the destroy that show triggers for an expired
     * ad.
     */
    private AdColonyInterstitial rewardedAd;

    private final AdColonyInterstitialListener adListener = new AdColonyInterstitialListener() {

        @Override
        public void onRequestFilled(AdColonyInterstitial interstitialAd) {
            // Stored before buildProduct; the load slot is still held at this point.
            rewardedAd = interstitialAd;
            buildProduct();
            (new String[1])[0] = "onRequestFilled";

        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            (new String[1])[0] = "onRequestNotFilled zoneid:" + adColonyZone.getZoneID();
            // The slot is released after the error, so the next offer can succeed.
            onAdError(AdError2.NO_FILL);
            loadManager.release(AdcolonyRewardedVideoAdn.this);
        }

        @Override
        public void onOpened(AdColonyInterstitial interstitialAd) {
            (new String[1])[0] = "onOpened";
            // Event code 1 is sent before the show callback.
            sendAdEventCallBack(adAdapter, 1, null);
            sendShowCallBack(adAdapter);
        }

        @Override
        public void onExpiring(AdColonyInterstitial interstitialAd) {
            (new String[1])[0] = "onExpiring";
        }


        @Override
        public void onClicked(AdColonyInterstitial interstitialAd) {
            (new String[1])[0] = "onClicked";
            sendClickCallBack(adAdapter);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial interstitialAd) {
            (new String[1])[0] = "onLeftApplication";

        }

        // In-app purchase events are ignored.
        @Override
        public void onIAPEvent(AdColonyInterstitial interstitialAd, String zoneId, int isWarmingUp) {
            (new String[1])[0] = "onLeftApplication";
        }

        @Override
        public void onClosed(AdColonyInterstitial interstitialAd) {
            (new String[1])[0] = "onClosed";
            // rewardedAd is left set after close, so isReadyForShow stays true until destroy.
            sendCloseCallBack(adAdapter);
            // The slot is held from offer() through fill and playback, and given back here on
            // close, on no-fill, on load timeout or when a filled ad is destroyed.
            loadManager.release(AdcolonyRewardedVideoAdn.this);
        }
    };

    public AdcolonyRewardedVideoAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Fails with NoClassDefFoundError when the AdColony SDK classes are absent.
        AdColonyRewardListener.class.getName();
    }

    @Override
    public void destroy() {
        // Releases the slot only when a filled ad exists. Before a fill, the slot is released by
        // no-fill, close or timeout instead.
        if (null != rewardedAd) {
            rewardedAd.destroy();
            rewardedAd = null;
            loadManager.release(this);
        }
    }

    @Override
    public void show() {
        // Unlike the interstitial, an expired ad is destroyed after AD_EXPIRED, which frees the
        // slot, clears the ad and makes isReadyForShow false.
        if (null != rewardedAd) {
            if (rewardedAd.isExpired()) {
                onAdError(AdError2.AD_EXPIRED);
                destroy();
                return;
            }
            boolean showVideo = rewardedAd.show();
            (new String[1])[0] = "reward show result : " + showVideo;
        } else {
            onAdError(AdError2.AD_NOT_READY);
        }
    }

    @Override
    public boolean isReadyForShow() {
        return null != rewardedAd;
    }

    @Override
    public void loadAd(LoadCallback loadCallback) {
        super.loadAd(loadCallback);

        // The slot check comes first, so a rejected load never configures the SDK or sends a
        // request.
        final int loadSlotStatus = loadManager.offer(this);

        // Negative results report REQUEST_NOT_ALLOWED, while zero returns without an error or a
        // request. A positive result continues the load.
        if (loadSlotStatus <= 0) {
            if (loadSlotStatus < 0) {
                onAdError(AdError2.REQUEST_NOT_ALLOWED);
                (new String[1])[0] = "adn is loading and new requests are not allowed, please wait preview ad use end.";
            } else {
                (new String[1])[0] = "adn is loading and new requests are not allowed, hang up this one.";
            }
            return;
        }

        // Keep-screen-on is passed to configure only on this rewarded path.
        AdColonyAppOptions extras = new AdColonyAppOptions().setKeepScreenOn(true);
        AdColony.configure(context, extras, adnInfo.getAdnAppKey(), adnInfo.getPlacementId());

        AdColonyUserMetadata video_options = new AdColonyUserMetadata();
        // Both the confirmation and results dialogs are turned off for this request.
        final AdColonyAdOptions rewardedOptions = new AdColonyAdOptions()
                .enableConfirmationDialog(false)
                .enableResultsDialog(false)
                .setUserMetadata(video_options);
        // Set through the static AdColony entry point on every load that gets a slot, not per
        // request. On a reward it sends event codes 3 then 4 to this instance's adAdapter.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                (new String[1])[0] = "onReward " + reward.getRewardAmount();
                sendAdEventCallBack(adAdapter, 3, null);
                sendAdEventCallBack(adAdapter, 4, null);
            }
        });

        // The request runs later on handler 2, after loadAd has returned.
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {


                AdColony.requestInterstitial(adnInfo.getPlacementId(), adListener, rewardedOptions);

                onAdSend();
                (new String[1])[0] = "load ad send";
            }

        });
    }

    /**
     * Nothing to pause or resume; both methods exist only to satisfy ResumableAd.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }


    @Override
    public final void onLoadAdTimeOut() {
        super.onLoadAdTimeOut();
        // 清理loadManager里当前正在加载的广告信息
        loadManager.release(this);
    }
}
