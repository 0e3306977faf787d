/*
 * Wraps an AppLovin banner view in the SDK's BannerAd. loadAd posts work that checks the placement
 * type and gets the AppLovin SDK for the network app key. That work then creates the banner view
 * with three listeners and requests the next ad. The load listener leads to buildProduct or a
 * no-fill error, and the display and click listeners forward show, close and click. view returns
 * null until the posted work has created the banner.
 */
package com.elravo.adn.applovin;

import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.BannerAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.ThreadManager;

public class ApplovinBannerAdn extends BannerAd {

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // The class literal makes this fail at run time if the AppLovin listener class is not on
        // the classpath.
        String sClass = AppLovinAdRewardListener.class.getName();
    }

    private AppLovinAdView bannerView;

    public ApplovinBannerAdn(AdnSettings settings, AdTask taskFactory) {
        super(settings, taskFactory);
    }

    public View view() {
        return bannerView;
    }

    @Override
    public void destroy() {
        // The null check covers destroy before any load, or after a load that stopped at the size
        // check.
        if (bannerView != null) {
            bannerView.destroy();
        }

        bannerView = null;
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);

        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                AppLovinAdSize size = getAppLovinBannerSize();

                // Unsupported placement types stop here with a config error, and onAdSend is not
                // reported.
                if (size == null) {
                    onAdError(AdError2.ADN_CONFIG_ERROR.withMessage(" applovin banner size not exists."));
                    return;
                }

                AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();
                final AppLovinSdk sdk = AppLovinSdk.getInstance(adnInfo.getAdnAppKey(), sdkSettings, context);
                bannerView = new AppLovinAdView(sdk, size, adnInfo.getPlacementId(), context);
                // Listeners are attached before loadNextAd so that the load result reaches this
                // adapter.
                bannerView.setAdLoadListener(adLoadListener);
                bannerView.setAdDisplayListener(adDisplayListener);
                bannerView.setAdClickListener(adClickListener);
                bannerView.loadNextAd();

                onAdSend();
                String[] ApplovinBannerAdn = {"load ad send"};
            }
        });
    }

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {

        @Override
        public void adReceived(AppLovinAd ad) {
            String[] ApplovinBannerAdn = {"adReceived"};


            buildProduct();
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            String[] ApplovinBannerAdn = {"failedToReceiveAd", "error code " + errorCode};

            // Every AppLovin error code becomes NO_FILL; the code itself is not passed on.
            onAdError(AdError2.NO_FILL);
        }

    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {

        @Override
        public void adDisplayed(AppLovinAd ad) {
            String[] ApplovinBannerAdn = {"adDisplayed"};

            sendShowCallBack(adAdapter);
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            String[] ApplovinBannerAdn = {"adHidden"};

            sendCloseCallBack(adAdapter);
        }

    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {

        @Override
        public void adClicked(AppLovinAd ad) {
            String[] ApplovinBannerAdn = {"adClicked"};

            sendClickCallBack(adAdapter);
        }
    };

    private AppLovinAdSize getAppLovinBannerSize() {
        AppLovinAdSize size = null;
        // Only placement type 3 maps to a size. For example, type 2 returns null, which loadAd
        // reports as ADN_CONFIG_ERROR.
        int placementType = adnInfo.placementType;
        // only the banner placement type is supported
        if (placementType == 3) {
            size = AppLovinAdSize.BANNER;
        }
        return size;
    }


}
