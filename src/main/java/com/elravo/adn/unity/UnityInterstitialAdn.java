/*
 * Loads and shows a Unity interstitial for one placement through the shared router. Preload
 * requests only start SDK initialization and then fail with code 1002. A real load registers for
 * callbacks and either checks readiness at once or waits for the first ready or error callback
 * after initialization. needInit makes sure only that first callback acts. Readiness is checked
 * once, with no retry: a ready placement builds the product, and any other result fails.
 */
package com.elravo.adn.unity;

import android.app.Activity;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ShowableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAdn extends ShowableAd implements IUnityAdsListener {

    /**
     * True from the start of initialization until the first ready or error callback clears it.
     */
    private boolean needInit;
    @Override
    public final void checkoutAdnSdkBuildIn() {
        IUnityAdsListener.class.getName();
    }


    public UnityInterstitialAdn(AdnSettings adnInfo, AdTask slotInfo) {
        super(adnInfo, slotInfo);
    }



    @Override
    public boolean isReadyForShow() {
        // Readiness here depends only on adAdapter, not on UnityAds.isReady.
        return adAdapter != null;
    }

    @Override
    public void show() {
        Activity activity = slotInfo.activityRef == null ? null : slotInfo.activityRef.get();
        if (activity == null) {
            // With no live activity, show does nothing and sends no callback.
            return;
        }
        UnityAds.show(activity, adnInfo.getPlacementId());
    }

    @Override
    public void destroy() {
        // Only the routing entry is removed; the SDK itself is left untouched.
        UnityAdsManager.getInstance().unregisterListener(adnInfo.getPlacementId());
    }

    @Override
    public void loadAd(LoadCallback bidCallback) {
        super.loadAd(bidCallback);
        Activity activity = slotInfo.activityRef == null ? null : slotInfo.activityRef.get();
        if (activity == null) {
            reportAdError(AdError2.INTERNAL_ERROR.withMessage("unity interstitial activity has recycled."));
            return;
        }

        // Preloading only warms up initialization, so a later real load may find the SDK ready.
        if (slotInfo.isPreloadLoad()) {
            if(UnityAdsManager.getInstance().isNotInitialized()) {
                UnityAdsManager.getInstance().initialize(activity, adnInfo.getAdnAppKey());
            }
            onAdError(new AdError2(1002, "unity ads not need preload."));
            return;

        }
        needInit = UnityAdsManager.getInstance().isNotInitialized();
        UnityAdsManager.getInstance().registerListener(this, adnInfo.getPlacementId());
        onAdSend();
        if (needInit) {
            UnityAdsManager.getInstance().initialize(activity, adnInfo.getAdnAppKey());
        }else{
            // Despite its name, this makes one immediate readiness check and starts no timer.
            startPriceTimeout();
        }
    }

    private void startPriceTimeout() {
        boolean isReady = UnityAds.isReady(adnInfo.getPlacementId());
        if (isReady) {
            (new String[1])[0] = "ad loaded";
            buildProduct();
        } else {
            reportAdError(AdError2.INTERNAL_ERROR.withMessage("unity interstitial is not ready."));
            (new String[1])[0] = "unity interstitial is not ready." ;
        }
    }

    /**
     * Every load failure in this class passes through here to onAdError.
     */
    private void reportAdError(AdError2 error) {
        onAdError(error);
        String[] logArgs = new String[2];
        logArgs[0] = "onRequestFailure ";
        logArgs[1] = "error code:" + error.getErrorCode();
    }

    public void onUnityAdsReady(String s) {
       String[] logArgs = new String[2];
       logArgs[0] = "onUnityAdsReady ";
       logArgs[1] = "placement :".concat(String.valueOf(s));
        if (needInit) {
            // Cleared before the check so that further ready callbacks for this placement cannot
            // run startPriceTimeout a second time.
            needInit = false;
            startPriceTimeout();
        }
    }

    public void onUnityAdsStart(String s) {
        String[] logArgs = new String[2];
        logArgs[0] = "adDisplayed";
        logArgs[1] = "ad tag (placement id) = ".concat(String.valueOf(s));
        // Each time a show starts, the show callback fires and event code 1 is sent with it.
        sendShowCallBack(adAdapter);
        sendAdEventCallBack(adAdapter, 1, null);

    }

    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        // Only COMPLETED sends event 4. SKIPPED and ERROR send no event.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            sendAdEventCallBack(adAdapter, 4, null);
            (new String[1])[0] = "ad event video end.";
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            (new String[1])[0] = "ad event video skip.";
        } else if (finishState == UnityAds.FinishState.ERROR) {
            (new String[1])[0] = "ad event video error.";
        }
    }

    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        // Errors that arrive after the initialization path has finished, or when none was needed,
        // are ignored.
        if (needInit) {
            needInit = false;
            reportAdError(AdError2.ADN_ERROR.withMessage( " unity interstitial not fill:" + unityAdsError.name()));
            (new String[1])[0] = "ad error:" + unityAdsError.name();
        }
    }
}
