/*
 * Wraps an AdColony full-screen interstitial in the host ShowableAd contract. loadAd configures
 * AdColony, builds options, and posts the request to handler 2. The listener keeps the filled ad
 * and calls buildProduct, or reports NO_FILL. isReadyForShow and show depend on that stored ad.
 * Open, click and close events are forwarded to adAdapter. Expiry is checked only in show, because
 * onExpiring does nothing.
 */
package com.elravo.adn.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ShowableAd;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.ThreadManager;

public class AdcolonyInterstitialAdn extends ShowableAd {
    /**
     * Set on fill and cleared only by destroy. onClosed does not clear it, so the ad stays ready
     * after it has been shown.
     */
    private AdColonyInterstitial interstitialAd;

    private AdColonyAdOptions adOptions;

    private final AdColonyInterstitialListener adListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial interstitialAd) {//可以加载
            // The outer-class qualifier is needed because the parameter hides the field of the
            // same name.
            AdcolonyInterstitialAdn.this.interstitialAd = interstitialAd;
            (new String[1])[0] = "onRequestFilled";
            buildProduct();


        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {//不可以加载
            (new String[1])[0] = "onRequestNotFilled";
            onAdError(AdError2.NO_FILL);

        }

        @Override
        public void onOpened(AdColonyInterstitial interstitialAd) {
            (new String[1])[0] = "onOpened";
            sendShowCallBack(adAdapter);

        }

        // Nothing happens here, so an expired ad is caught only by isExpired in show.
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
            sendCloseCallBack(adAdapter);
        }
    };

    public AdcolonyInterstitialAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Fails with NoClassDefFoundError when the AdColony SDK classes are absent.
        AdColonyRewardListener.class.getName();
    }

    @Override
    public void destroy() {
        if (null != interstitialAd) {
            interstitialAd.destroy();

        }
        interstitialAd = null;
    }

    @Override
    public void show() {
        // Three cases: no ad reports AD_NOT_READY, an expired ad reports AD_EXPIRED and is kept,
        // and otherwise the ad is shown.
        if (null != interstitialAd) {
            if (interstitialAd.isExpired()) {
                onAdError(AdError2.AD_EXPIRED);
                return;
            }
            interstitialAd.show();

        } else {
            onAdError(AdError2.AD_NOT_READY);
        }
    }

    @Override
    public boolean isReadyForShow() {
        // Only checks that an ad is present, so an expired ad still counts as ready until show
        // reports AD_EXPIRED.
        return null != interstitialAd;
    }

    @Override
    public void loadAd(LoadCallback loadCallback) {
        super.loadAd(loadCallback);
        // The SDK is configured again on every load, before the request is posted.
        AdColony.configure(context, adnInfo.getAdnAppKey(), adnInfo.getPlacementId());

        AdColonyUserMetadata video_options = new AdColonyUserMetadata();
        adOptions = new AdColonyAdOptions().setUserMetadata(video_options);

        // The request is posted to handler 2, so loadAd returns first.
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {


                // Unlike a banner, no size is needed; the placement id serves as the zone.
                AdColony.requestInterstitial(adnInfo.getPlacementId(), adListener, adOptions);

                onAdSend();
                (new String[1])[0] = "load ad send";
            }

        });
    }
}
