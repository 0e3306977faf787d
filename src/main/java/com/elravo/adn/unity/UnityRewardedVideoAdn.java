/*
 * Loads and shows a Unity rewarded video for one placement through the shared router. Preloads
 * only start SDK initialization and then fail with code 1002. A real load either checks readiness
 * at once or waits for the first ready or error callback after initialization. needInit makes sure
 * only that first callback acts. Readiness is checked once: a ready placement builds the product,
 * otherwise the load fails. During playback, a completed view sends event 3 followed by event 4.
 */
package com.elravo.adn.unity;

import android.app.Activity;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityRewardedVideoAdn extends ResumableAd implements IUnityAdsListener {

    /**
     * Set in loadAd when the SDK was not yet initialized; the first ready or error callback clears
     * it.
     */
    private boolean needInit;
    @Override
    public final void checkoutAdnSdkBuildIn() {
        // The class literal fails to resolve when the Unity Ads library is missing.
        IUnityAdsListener.class.getName();
    }
    public UnityRewardedVideoAdn(AdnSettings adnInfo, AdTask slotInfo) {
        super(adnInfo, slotInfo);
    }

    @Override
    public boolean isReadyForShow() {
        // Readiness is judged by adAdapter alone.
        return adAdapter != null;
    }

    @Override
    public void show() {
        Activity activity = slotInfo.activityRef == null ? null : slotInfo.activityRef.get();
        // A recycled activity makes show a silent no-op.
        if (activity == null) {
            return;
        }
        UnityAds.show(activity, adnInfo.getPlacementId());
    }

    @Override
    public void destroy() {
        // Removes only the router entry; nothing is cleared in the SDK.
        UnityAdsManager.getInstance().unregisterListener(adnInfo.getPlacementId());
    }

    @Override
    public void loadAd(LoadCallback bidCallback) {
        super.loadAd(bidCallback);
        Activity activity = slotInfo.activityRef == null ? null : slotInfo.activityRef.get();
        if (activity == null) {
            // Unlike the other failures, this one is reported as plain INTERNAL_ERROR with no
            // message attached.
            reportAdError(AdError2.INTERNAL_ERROR);
            return;
        }

        // The preload path initializes the SDK when needed but never registers a listener, then
        // always fails with 1002.
        if (slotInfo.isPreloadLoad()) {
            if(UnityAdsManager.getInstance().isNotInitialized()) {
                UnityAdsManager.getInstance().initialize(activity, adnInfo.getAdnAppKey());
            }
            onAdError(new AdError2(1002, "unity rewardedvideo not need preload."));
            return;

        }
        // Must be read before initialize is called, so it records whether this load started
        // initialization.
        needInit = UnityAdsManager.getInstance().isNotInitialized();
        UnityAdsManager.getInstance().registerListener(this, adnInfo.getPlacementId());
        onAdSend();
        if (needInit) {
            UnityAdsManager.getInstance().initialize(activity, adnInfo.getAdnAppKey());
        }else{
            startPriceTimeout();
        }
    }
    /**
     * A single readiness check with no timeout or retry, despite the method's name.
     */
    private void startPriceTimeout() {
        boolean isReady = UnityAds.isReady(adnInfo.getPlacementId());
        if (isReady) {
            (new String[1])[0] = "ad loaded";
            buildProduct();
        } else {
            reportAdError(AdError2.INTERNAL_ERROR.withMessage("unity rewardedvideo not ready."));
            (new String[1])[0] = adnInfo.getPlacementId() + " is not ready" ;
        }
    }

    /**
     * Funnels every load failure into onAdError.
     */
    private void reportAdError(AdError2 error) {
        onAdError(error);
        String[] logArgs = new String[2];
        logArgs[0] = "onRequestFailure ";
        logArgs[1] = "error code:" + error.getErrorCode();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public void onUnityAdsReady(String s) {
        String[] logArgs = new String[2];
        logArgs[0] = "onUnityAdsReady ";
        logArgs[1] = "placement :".concat(String.valueOf(s));
        // Clearing the flag first means later ready callbacks for the placement are ignored.
        if (needInit) {
            needInit = false;
            startPriceTimeout();
        }
    }

    public void onUnityAdsStart(String s) {
        String[] logArgs = new String[2];
        logArgs[0] = "adDisplayed";
        logArgs[1] = "ad tag (placement id) = ".concat(String.valueOf(s));
        // The show callback and event code 1 are sent each time playback starts.
        sendShowCallBack(adAdapter);
        sendAdEventCallBack(adAdapter, 1, null);
        (new String[1])[0] = "ad event video start.";

    }

    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        if (finishState == UnityAds.FinishState.COMPLETED) {

            //rewarded && end
            sendAdEventCallBack(adAdapter, 3, null);
            (new String[1])[0] = "ad event reearded.";
            // On COMPLETED, event 3 is always sent before event 4. SKIPPED and ERROR send no
            // event.
            sendAdEventCallBack(adAdapter, 4, null);
            (new String[1])[0] = "ad event video end.";
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            //skip
            (new String[1])[0] = "ad event video skip.";
        } else if (finishState == UnityAds.FinishState.ERROR) {
            //error
            (new String[1])[0] = "ad event video error.";
        }
    }

    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        // Acts only while initialization is pending, and only for the first error, since the flag
        // is cleared here.
        if (needInit) {
            needInit = false;
            reportAdError(AdError2.ADN_ERROR.withMessage( " unity rewarded video not fill:" + unityAdsError.name()));
            (new String[1])[0] = "ad error: " + unityAdsError.name();

        }
    }


}
