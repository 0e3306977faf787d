/*
 * Wraps an AppLovin interstitial in ShowableAd. loadAd creates the interstitial dialog right away
 * and posts a request for the next ad in the placement's zone. A received ad is kept in loadedAd,
 * and show renders that ad in the dialog. The display and click listeners on the dialog forward
 * show, close and click to the SDK callbacks.
 */
package com.elravo.adn.applovin;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ShowableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.ThreadManager;

public class ApplovinInterstitialAdn extends ShowableAd {

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // The class literal makes this fail at run time if the AppLovin listener class is not on
        // the classpath.
        String sClass = AppLovinAdRewardListener.class.getName();
    }

    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * Set only by a successful load; isReadyForShow depends on it alone, not on the dialog.
     */
    private AppLovinAd loadedAd;

    public ApplovinInterstitialAdn(AdnSettings settings, AdTask taskFactory) {
        super(settings, taskFactory);
    }

    @Override
    public void show() {
        // show needs both the dialog from loadAd and a received ad. Without them it reports
        // INTERNAL_ERROR through onAdError instead of showing.
        if (interstitialDialog != null && loadedAd != null) {
            interstitialDialog.showAndRender(loadedAd);
        } else {
            onAdError(AdError2.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean isReadyForShow() {
        return loadedAd != null;
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);
        AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
        // Unlike the ad request, the SDK and dialog are created on the caller's thread, so the
        // dialog exists once loadAd returns.
        final AppLovinSdk sdk = AppLovinSdk.getInstance(adnInfo.getAdnAppKey(), sdkSettings, context);
        interstitialDialog = AppLovinInterstitialAd.create(sdk, context);

        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                sdk.getAdService().loadNextAdForZoneId(adnInfo.getPlacementId(), new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        String[] ApplovinInterstitialAdn = {"adReceived"};
                        loadedAd = ad;
                        buildProduct();

                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        String[] ApplovinInterstitialAdn = {"failedToReceiveAd", "error code " + errorCode};
                        // Any AppLovin error code becomes NO_FILL.
                        onAdError(AdError2.NO_FILL);
                    }
                });
                // onAdSend runs inside the posted runnable, right after the zone request is
                // issued.
                onAdSend();
                String[] ApplovinInterstitialAdn = {"load ad send"};
            }
        });

        // Listeners go on the dialog created above, and each load call attaches them to its new
        // dialog.
        interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                String[] ApplovinInterstitialAdn = {"adDisplayed"};

                sendShowCallBack(adAdapter);
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                String[] ApplovinInterstitialAdn = {"adHidden"};

                sendCloseCallBack(adAdapter);
            }
        });

        interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                String[] ApplovinInterstitialAdn = {"Interstitial Clicked"};

                sendClickCallBack(adAdapter);
            }
        });
    }

    /**
     * Nothing is released here, so loadedAd and the dialog stay, and isReadyForShow can remain
     * true.
     */
    @Override
    public void destroy() {

    }
}
