/*
 * Wraps an AdColony banner in the host BannerAd contract. loadAd configures AdColony and builds
 * request options, then posts a task to handler 2 that picks a size from placementType and
 * requests an ad view. The listener keeps the filled view and calls buildProduct, or reports
 * NO_FILL. Open, close and click events are forwarded to adAdapter. view() returns the stored
 * view, which is null before a fill and after destroy.
 */
package com.elravo.adn.adcolony;

import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.BannerAd;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.ThreadManager;

/**
 * AdColony SDK banner 实现
 */
public class AdcolonyBannerAdn extends BannerAd {
    /**
     * Set only by onRequestFilled and cleared by destroy.
     */
    private AdColonyAdView adView;

    /**
     * Rebuilt on every loadAd call and passed to requestAdView.
     */
    private AdColonyAdOptions adOptions;
    /**
     * One listener per adapter, reused for every request this instance makes.
     */
    private final AdColonyAdViewListener adListener = new AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyAdView adColonyAdView) {//可以加载
            (new String[1])[0] = "onRequestFilled";
            // The view is stored before buildProduct runs, so it is already set when the product
            // is built.
            adView = adColonyAdView;
            buildProduct();

        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {//不可以加载
            super.onRequestNotFilled(adColonyZone);
            (new String[1])[0] = "onRequestNotFilled";
            // The stored adView is left as it is; only the error is reported.
            onAdError(AdError2.NO_FILL);
        }

        @Override
        public void onOpened(AdColonyAdView adColonyAdView) {
            super.onOpened(adColonyAdView);
            (new String[1])[0] = "onOpened";
            sendShowCallBack(adAdapter);
        }

        @Override
        public void onClosed(AdColonyAdView adColonyAdView) {
            super.onClosed(adColonyAdView);
            (new String[1])[0] = "onClosed";
            sendCloseCallBack(adAdapter);
        }

        @Override
        public void onClicked(AdColonyAdView adColonyAdView) {
            super.onClicked(adColonyAdView);
            (new String[1])[0] = "onClicked";
            sendClickCallBack(adAdapter);


        }

        @Override
        public void onLeftApplication(AdColonyAdView adColonyAdView) {
            // Leaving the app is not forwarded to the host.
            super.onLeftApplication(adColonyAdView);
            (new String[1])[0] = "onLeftApplication";

        }
    };


    public AdcolonyBannerAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Touching this SDK class throws NoClassDefFoundError when the AdColony SDK is not on the
        // classpath.
        AdColonyRewardListener.class.getName();
    }

    public View view() {
        return adView;
    }

    @Override
    public void destroy() {
        if (null != adView) {
            adView.destroy();
        }
        // Clearing the field makes view() return null, and a second destroy does nothing.
        adView = null;

    }

    @Override
    public void loadAd(LoadCallback loadCallback) {
        super.loadAd(loadCallback);
        // The SDK is configured with the app key and placement id on every load, before the
        // request is posted.
        AdColony.configure(context, adnInfo.getAdnAppKey(), adnInfo.getPlacementId());

        AdColonyUserMetadata video_options = new AdColonyUserMetadata();
        adOptions = new AdColonyAdOptions().setUserMetadata(video_options);

        // The request runs later on the handler chosen by 2, so loadAd returns before any request
        // is made.
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                AdColonyAdSize adColonyAdSize = null;
                // Mapping example: placementType 3 gives BANNER, 2 gives MEDIUM_RECTANGLE and 4
                // gives LEADERBOARD.
                switch (adnInfo.placementType) {
                    case 2:
                        adColonyAdSize = AdColonyAdSize.MEDIUM_RECTANGLE;
                        break;

                    case 3:
                        adColonyAdSize = AdColonyAdSize.BANNER;
                        break;

                    case 4:
                        adColonyAdSize = AdColonyAdSize.LEADERBOARD;
                        break;
                }

                // Any other type, such as 1, leaves the size null, so an INVALID_PARAMS error is
                // reported and neither requestAdView nor onAdSend runs.
                if (adColonyAdSize == null) {
                    onAdError(AdError2.INVALID_PARAMS.withMessage(" adcolony banner size not exists."));
                    return;
                }
                AdColony.requestAdView(adnInfo.getPlacementId(), adListener, adColonyAdSize, adOptions);

                // Reached only after requestAdView has been called.
                onAdSend();
                (new String[1])[0] = "load ad send";
            }

        });
    }
}
