/*
 * Loads a Unity banner through a static banner API. loadAd rejects preloads, records whether the
 * SDK still needs initializing, registers with the shared router and reports the send. If the SDK
 * is already up it loads the banner at once. Otherwise it starts initialization, and
 * onUnityAdsReady polls isInitialized every 50 ms for up to 30 s before loading. Banner callbacks
 * store the view and build the product, or report an error.
 */
package com.elravo.adn.unity;

import android.app.Activity;
import android.view.View;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.BannerAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.util2.ThreadManager;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

public class UnityBannerAdn extends BannerAd implements IUnityAdsListener, IUnityBannerListener {

    /**
     * Captured in loadAd and never reset afterwards; it gates both the ready polling and error
     * handling.
     */
    private   boolean      needInit;
    /**
     * Start time for the 30 s readiness window, set in onUnityAdsReady.
     */
    private   long         readyStartTime;
    /**
     * Filled by onUnityBannerLoaded and returned by view(); it stays null until a banner arrives.
     */
    private   View         bannerView;
    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Resolving the class literal throws a linkage error when the Unity Ads library is absent
        // from the classpath.
        IUnityAdsListener.class.getName();
    }

    public UnityBannerAdn(AdnSettings adnInfo, AdTask adTask) {
        super(adnInfo, adTask);
    }

    @Override
    public void destroy() {
        // The listener is cleared first so that banner callbacks no longer reach this adapter once
        // the banner is torn down.
        UnityBanners.setBannerListener(null);
        UnityBanners.destroy();
        UnityAdsManager.getInstance().unregisterListener(adnInfo.getPlacementId());
    }

    @Override
    public void loadAd(LoadCallback bidCallback) {
        super.loadAd(bidCallback);
        // Preload requests end immediately with code 1002, before any registration or SDK call is
        // made.
        if (slotInfo.isPreloadLoad()) {
            onAdError(new AdError2(1002, "unity ads not need preload."));
            return;
        }

        Activity activity = slotInfo.activityRef == null ? null : slotInfo.activityRef.get();
        if (activity == null) {
            onAdError(AdError2.INTERNAL_ERROR.withMessage( " unity banner activity has recycled."));
            return;
        }

        // Read before calling initialize, so it reflects the SDK state at the moment this load
        // began.
        needInit = UnityAdsManager.getInstance().isNotInitialized();
        UnityAdsManager.getInstance().registerListener(this, adnInfo.getPlacementId());

        onAdSend();
        if (needInit) {
            // The app key is passed as the Unity game id. The banner then loads only after
            // onUnityAdsReady polling succeeds.
            UnityAdsManager.getInstance().initialize(activity, adnInfo.getAdnAppKey());
        }else{
            loadBanner();
        }

    }

    private void loadBanner(){
        // A missing callback means nobody can receive the result, so no banner is requested.
        if (adCallBack == null) {
            return;
        }
        Activity activity = slotInfo.activityRef == null ? null : slotInfo.activityRef.get();
        if (activity == null) {
            onAdError(AdError2.INTERNAL_ERROR.withMessage( " unity banner activity has recycled."));
            return;
        }
        final Activity targetActivity = activity;
        // All UnityBanners calls are made from the runnable posted to handler 2, not on the
        // caller's thread.
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                // Banner state is global to these static calls, so any earlier banner is destroyed
                // before the listener and position are set again.
                UnityBanners.destroy();
                UnityBanners.setBannerPosition(BannerPosition.CENTER);
                UnityBanners.setBannerListener(UnityBannerAdn.this);
                UnityBanners.loadBanner(targetActivity, adnInfo.getPlacementId());
                (new String[1])[0] = "load ad send";
            }
        });
    }


    public View view() {
        return bannerView;
    }
    /**
     * If the callback has gone by the time the banner arrives, the banner is released instead of
     * being kept.
     */
    public void onUnityBannerLoaded(String s, View view) {
        if(adCallBack == null) {
            destroy();
        } else {
            bannerView = view;
            buildProduct();
            (new String[1])[0] = "onUnityBannerLoaded";
        }
    }

    public void onUnityBannerUnloaded(String s) {
        (new String[1])[0] = "onUnityBannerUnloaded";

    }

    public void onUnityBannerShow(String s) {

    }

    public void onUnityBannerClick(String placementId) {
        sendClickCallBack(adAdapter);
        (new String[1])[0] = "onUnityBannerClick";
    }

    public void onUnityBannerHide(String s) {
        (new String[1])[0] = "onUnityBannerHide";
    }

    /**
     * Any banner failure is reported as ADN_ERROR, with the SDK message appended.
     */
    public void onUnityBannerError(String msg) {
        onAdError(AdError2.ADN_ERROR.withMessage(" unity banner error " + msg));
        (new String[1])[0] = "onUnityBannerError: " + msg;
    }
//unity ads
public void onUnityAdsReady(String s) {
    (new String[1])[0] = "onUnityAdsReady  placement :" + s;
    // Only the load that started initialization polls; if the SDK was already initialized,
    // loadBanner was called directly.
    if (needInit) {
        readyStartTime = System.currentTimeMillis();
        //check ready.
        ThreadManager.postDelayedOnHandler(2, readyChecker, 50);
    }

}
    /**
     * Rechecks every 50 ms. For example, if the SDK is still not initialized 30,001 ms after
     * readyStartTime, it reports an error; otherwise it posts itself again.
     */
    private Runnable readyChecker = new Runnable() {
        @Override
        public void run() {
            if (UnityAds.isInitialized()) {
                loadBanner();
            } else {
                long elapsedTime = System.currentTimeMillis() - readyStartTime;
                if (elapsedTime > 30 * 1000) {
                    onAdError(AdError2.INTERNAL_ERROR.withMessage(" unity banner is not ready."));
                } else {
                    ThreadManager.postDelayedOnHandler(2, readyChecker, 50);
                }
            }
        }
    };
    public void onUnityAdsStart(String s) {
        (new String[1])[0] = "onUnityAdsStart  placement :" + s;
    }

    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        (new String[1])[0] = "onUnityAdsFinish  placement :" + s + " finish state: " + finishState.name();
    }

    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        // Only errors for this adapter's own placement, and only on the initialization path, fail
        // the load.
        if (needInit && adnInfo.getPlacementId().equals(s)) {
            onAdError(AdError2.ADN_ERROR.withMessage( " unity banner not fill:" + unityAdsError.name()));
            (new String[1])[0] = "ad error " + unityAdsError.name();
        }

    }
    @Override
    public final boolean isReplaceAdShowFromSdk() {
        return true;
    }
}
