/*
 * Adapts a Vungle rewarded placement to the SDK's ResumableAd lifecycle. Loading and init follow
 * the same path as the interstitial: the constructor starts the shared init, loadAd waits for it,
 * then requests the placement. onAdLoad builds the product only if the placement can be played.
 * During playback, a completed view sends event 3 before the closing event 4. Errors from code 9
 * trigger a forced re-init through VungleSdkInitializer.
 */
package com.elravo.adn.vungle;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.Logger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleRewardedAdn extends ResumableAd implements LoadAdCallback {

    /**
     * The shared initializer is started once per construction, and the retry flag is false, so an
     * init already running or done is reused.
     */
    public VungleRewardedAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);

        initVungle(false);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // This touches a Vungle class so that a missing SDK shows up as a class-loading error
        // right here.
        PlayAdCallback.class.getName();
    }

    private void initVungle(boolean retry) {
        VungleSdkInitializer.initSdk(context, adnInfo.getAdnAppKey(), retry);
    }

    @Override
    public void show() {
        // Playback needs both an initialized SDK and a cached ad for this placement; otherwise
        // nothing is played.
        if (isAdReady(adnInfo.getPlacementId())) {
            String placementId = adnInfo.getPlacementId();
            AdConfig config = new AdConfig();
            config.setBackButtonImmediatelyEnabled(false);
            config.setAutoRotate(false);
            config.setMuted(false);
            //开始播放视频广告
            Vungle.playAd(placementId, config, new PlayAdCallback() {
                @Override
                public void onAdStart(String id) {
                    Logger.log("VungleRewardedAdn", "PlayAdCallback onAdStart " + "placeMentId = " + id);
                    // The adapter is told of the show, then receives event 1.
                    sendShowCallBack(adAdapter);
                    sendAdEventCallBack(adAdapter, 1, null);
                }

                @Override
                public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                    Logger.log("VungleRewardedAdn", "PlayAdCallback onAdEnd " + "placeMentId = " + id + " completed = " + completed + " isCTAClicked = " + isCTAClicked);

                    // Event 3 is sent only when Vungle reports the ad as completed; for example, a
                    // skipped ad sends just event 4.
                    if (completed) {
                        sendAdEventCallBack(adAdapter, 3, null);
                    }
                    // Event 4 is sent on every end, whatever the completed and CTA flags are.
                    sendAdEventCallBack(adAdapter, 4, null);

                }

                @Override
                public void onError(String id, Throwable error) {
                    Logger.log("VungleRewardedAdn", "PlayAdCallback onError " + "placeMentId = " + id + "Error = " + error.getLocalizedMessage());
                    // Play errors are not turned into an adapter error and only feed the re-init
                    // check.
                    handleError(error);
                }
            });
        } else {
            Logger.log("VungleRewardedAdn", "vungleRewardAdn is not ready");
        }
    }

    private void handleError(Throwable error) {
        // The code assumes the Throwable from Vungle is a VungleException.
        VungleException exception = (VungleException) error;
        Logger.log("VungleRewardedAdn", "checkInitStatus: " + exception.getExceptionCode());
        // error code 9: force a new SDK init
        if (exception.getExceptionCode() == 9) {
            // A forced init ignores the current state and sets it back to 2 until the new callback
            // arrives.
            initVungle(true);
        }
    }

    private static boolean isAdReady(String placementId) {
        return Vungle.isInitialized() && Vungle.canPlayAd(placementId);
    }

    @Override
    public void loadAd(LoadCallback abstractAdnLoader) {
        super.loadAd(abstractAdnLoader);

        // The wait returns Vungle.isInitialized, so a timeout still proceeds if the SDK finished
        // in the meantime.
        if (VungleSdkInitializer.waitForInit()) {
            linkInfo.record("ad_pst");
            // The request is asynchronous, and its result comes back to onAdLoad or onError on
            // this object.
            Vungle.loadAd(adnInfo.getPlacementId(), this);
            linkInfo.record("ad_pet");
            // onAdSend marks the request as sent; success is decided later in onAdLoad.
            onAdSend();
        } else {
            // An init failure or timeout ends this load with INIT_ERROR, and Vungle.loadAd is
            // never called.
            onAdError(AdError2.INIT_ERROR);
            Logger.log("VungleRewardedAdn", "vungle load ad but init error " + "getPlacementId = " + adnInfo.getPlacementId());
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onAdLoad(String id) {
        Logger.log("VungleRewardedAdn", "LoadAdCallback onAdLoad " + "getPlacementId = " + id + " current getPlacementId = " + adnInfo.getPlacementId());

        // The id argument is only logged, and readiness uses this instance's placement.
        if (isAdReady(adnInfo.getPlacementId())) {
            buildProduct();
        } else {
            // A placement that reported loading but cannot be played counts as a failed load.
            onAdError(new AdError2(1002));
        }
    }

    @Override
    public void onError(String id, Throwable cause) {
        //不管返回的id是多少，只要vungle返回错误，那么就直接返回没广告
        Logger.log("VungleRewardedAdn", "LoadAdCallback onError " + "getPlacementId= " + id + " Error = " + cause.getLocalizedMessage());
        // The error is first checked for code 9, which forces a re-init for later loads.
        handleError(cause);
        onAdError(new AdError2(1002));
    }

    @Override
    public boolean isReadyForShow() {
        // Ready means the SDK is initialized and Vungle can play this placement now.
        return isAdReady(adnInfo.getPlacementId());
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
