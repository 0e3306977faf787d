/*
 * Wraps an AppLovin incentivized interstitial in the ResumableAd base class, so the base class
 * drives loading and showing and gets load, show, click and close events back. loadAd hands the
 * callback to the base class, then posts a task through ThreadManager. That task builds the SDK
 * instance and the interstitial and starts a preload, whose listener calls buildProduct or
 * onAdError. show() attaches fresh listeners that report playback, click and close through the
 * base class's send methods. The interstitial field exists only once the posted task has run, so
 * isReadyForShow and show both check it for null first.
 */
package com.elravo.adn.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.util2.ThreadManager;

import java.util.Map;

public class ApplovinRewardedVideoAdn extends ResumableAd {
    private static String tag = "ApplovinRewardedVideoAdn";
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;

    public ApplovinRewardedVideoAdn(AdnSettings settings, AdTask complexTaskImp) {
        super(settings, complexTaskImp);
    }
    
    @Override
    public void pause() {
    }
    
    @Override
    public void resume() {
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Touches an SDK class so that a missing SDK fails here.
        AppLovinAdRewardListener.class.getName();
    }

    @Override
    public boolean isReadyForShow() {
        // True only once the posted load task has created the interstitial and the SDK reports an
        // ad ready to display; before loadAd's task runs it returns false instead of throwing.
        return null != incentivizedInterstitial && incentivizedInterstitial.isAdReadyToDisplay();
    }

    @Override
    public void show() {
        // Calling show before the load task has run returns quietly, with no error callback to the
        // base class.
        if (null == incentivizedInterstitial) {
            return;
        }
        // Reward verification results are only put into local log arrays; none of these five
        // outcomes is passed on to the base class.
        AppLovinAdRewardListener appLovinAdRewardListener = new AppLovinAdRewardListener() {

            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                String[] logArgs = new String[]{"userRewardVerified " + map};
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                String[] logArgs = new String[]{"Reward validation request exceeded quota with response: " + map};
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                String[] logArgs = new String[]{"Reward validation request was rejected with response: " + map};
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                String[] logArgs = new String[]{"Reward validation request failed with error code: " + i};
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                String[] logArgs = new String[]{"User declined to view ad"};
            }
        };

        final AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                // The start of playback counts as the impression: it sends both the show callback
                // and ad event 1.
                sendShowCallBack(adAdapter);
                sendAdEventCallBack(adAdapter, 1, null);
                String[] logArgs = new String[]{"Video Started"};
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                // Events 3 and 4 go out only when the SDK flags the video as fully watched; a
                // video stopped at, say, 60 percent sends neither, whatever percentViewed holds.
                if (fullyWatched) {
                    sendAdEventCallBack(adAdapter, 3, null);
                    sendAdEventCallBack(adAdapter, 4, null);
                }
                String[] logArgs = new String[]{"Video Ended user is fullyWatched = " + fullyWatched};
            }
        };

        final AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                String[] logArgs = new String[]{"Ad Displayed"};
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                String[] logArgs = new String[]{"Ad Dismissed"};
                // Hiding the ad is the only path that sends the close callback.
                sendCloseCallBack(adAdapter);
            }
        };
        AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                String[] logArgs = new String[]{"Ad Click"};
                sendClickCallBack(adAdapter);
            }
        };
        // A new set of listeners is built on every show call and handed to the SDK together with
        // the context kept by the base class.
        incentivizedInterstitial.show(context, appLovinAdRewardListener, appLovinAdVideoPlaybackListener, appLovinAdDisplayListener, appLovinAdClickListener);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void loadAd(LoadCallback loadCallback) {
        // The base loadAd runs before the SDK work is posted, so the base class already has the
        // callback when buildProduct or onAdError can fire.
        super.loadAd(loadCallback);
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings();
                // The SDK instance is looked up by the network app key from adnInfo, with default
                // settings.
                AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(adnInfo.getAdnAppKey(), appLovinSdkSettings, context);
                // This overwrites any earlier interstitial, and it is written inside the posted
                // task while isReadyForShow and show read it.
                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(adnInfo.getPlacementId(), appLovinSdk);
                incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        String[] logArgs = new String[]{"Rewarded video loaded."};
                        buildProduct();
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        String[] logArgs = new String[]{"Rewarded video failed to load with error code " + errorCode};
                        // Every load failure becomes the same ADN_LOAD_ERROR; the SDK error code
                        // goes only into the log array.
                        onAdError(AdError2.ADN_LOAD_ERROR);
                    }
                });
                // onAdSend follows right after the preload request is issued; it does not wait for
                // adReceived or failedToReceiveAd.
                onAdSend();
                String logArgs[] = new String[]{"load ad send"};
            }
        });
    };
}
