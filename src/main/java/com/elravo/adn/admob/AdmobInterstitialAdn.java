/*
 * Wraps a Google publisher interstitial as a ShowableAd. loadAd creates a fresh
 * PublisherInterstitialAd on the calling thread, then attaches the shared listener and starts
 * loading in a task posted through ThreadManager. The listener maps SDK results to error, product,
 * show, click and close callbacks. show and isReadyForShow both depend on the current instance
 * reporting isLoaded.
 */
package com.elravo.adn.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ShowableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

public class AdmobInterstitialAdn extends ShowableAd {

    /**
     * Replaced on every loadAd and never released by destroy.
     */
    private PublisherInterstitialAd interstitialAd;

    public AdmobInterstitialAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
    }

    // 强依赖检查
    @Override
    public final void checkoutAdnSdkBuildIn() {
        RewardedVideoAdListener.class.getName();
    }

    @Override
    public void show() {
        // Calling show before loading finishes, or before any loadAd, reports NOT_READY instead of
        // showing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            onAdError(AdError2.NOT_READY);
        }
    }

    @Override
    public boolean isReadyForShow() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void loadAd(final LoadCallback callback) {
        super.loadAd(callback);
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // Adds the slot's configured ID for this network as a test device, together with the fixed
        // ID, only when the value is non-empty.
        String testDeviceId = slotInfo.getConfigValue(adnInfo.getAdnId());
        if (StringUtil2.isNotEmpty(testDeviceId)) {
            (new String[1])[0] = "Test Device ID:".concat(String.valueOf(testDeviceId));
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(testDeviceId);
        }
        final PublisherAdRequest adRequest = builder.build();
        // A new instance per load means show and isReadyForShow only ever look at the latest
        // request.
        interstitialAd = new PublisherInterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(adnInfo.getPlacementId());
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                interstitialAd.setAdListener(adListener);
                interstitialAd.loadAd(adRequest);
                // onAdSend is reported as soon as loadAd is called, before any SDK result.
                onAdSend();
                (new String[1])[0] = "load ad send";

            }
        });
    }

    /**
     * Nothing is released here; interstitialAd stays referenced until the next loadAd replaces it.
     */
    @Override
    public void destroy() {

    }

    final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int code) {
            String[] messages = {"Google interstitial, onAdFailedToLoad",
                            "error code:".concat(String.valueOf(code))};
            // The SDK error code is translated through AdmobUtils.mapErrorCode before it reaches
            // onAdError.
            onAdError(AdmobUtils.mapErrorCode(code));
        }

        @Override
        public void onAdOpened() {
            (new String[1])[0] = "Google interstitial, onAdOpened";
            // The show callback fires when the SDK opens the interstitial, not at impression.
            sendShowCallBack(adAdapter);
        }

        @Override
        public void onAdClicked() {
            (new String[1])[0] = "Google interstitial, onAdClicked";
            sendClickCallBack(adAdapter);
        }

        @Override
        public void onAdLeftApplication() {
            (new String[1])[0] = "Google interstitial, onAdLeftApplication";
        }

        @Override
        public void onAdClosed() {
            (new String[1])[0] = "Google interstitial, onAdClosed";
            sendCloseCallBack(adAdapter);
        }

        @Override
        public void onAdLoaded() {
            (new String[1])[0] = "Google interstitial, onAdLoaded";
            // A successful load builds the product for the base class.
            buildProduct();
        }

        @Override
        public void onAdImpression() {
            (new String[1])[0] = "Google interstitial, onAdImpression";
        }
    };

}
