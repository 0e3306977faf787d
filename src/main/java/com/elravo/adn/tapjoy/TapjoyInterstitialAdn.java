/*
 * Loads and shows a Tapjoy interstitial through one TJPlacement and reports the results to the
 * ShowableAd base. The constructor registers a lifecycle listener for the task's activity and
 * starts the shared Tapjoy connect. loadAd blocks until that connect ends, fetches the placement
 * and requests its content. Tapjoy then calls back on this object: failed requests and empty
 * responses become errors, ready content builds the product, and show, dismiss, click and video
 * events are passed to the adapter. destroy drops the placement and unregisters the listener.
 */
package com.elravo.adn.tapjoy;

import android.app.Activity;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ShowableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.request.AdnSettings;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

/**
 * @description：Tapjoy 插屏
 */
public class TapjoyInterstitialAdn extends ShowableAd implements TJPlacementListener, TJPlacementVideoListener {
    private TJPlacement placement;
    private TapjoyHelper.TapjoyActivityListener activityListener;

    public TapjoyInterstitialAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
        // A null or cleared reference gives the listener a null activity, and it then ignores all
        // lifecycle events.
        Activity activity = adTask.activityRef == null ? null : adTask.activityRef.get();
        activityListener = new TapjoyHelper.TapjoyActivityListener(activity);
        LifecycleTracker.getInstance().addListener(activityListener);
        // init returns at once while a connect is running or has succeeded, so building many ads
        // starts only one connect.
        TapjoyHelper.init(adnInfo.getAdnAppKey());
    }

    @Override
    public void loadAd(LoadCallback loadAdListener) {
        super.loadAd(loadAdListener);

        Activity activity = slotInfo.activityRef == null ? null : slotInfo.activityRef.get();
        if (activity == null) {
            (new String[1])[0] = "host activity is null.";
        }
        // Here the activity is handed to Tapjoy before waiting for the connect, even when it is
        // null.
        Tapjoy.setActivity(activity);

        // Blocks the calling thread for up to 10 s. It is false after a failed connect, a timeout
        // or an interrupt.
        if (!TapjoyHelper.waitForInitialization()) {
            onAdError(AdError2.SDK_NOT_INITIALIZED);
            (new String[1])[0] = "tapjoy sdk must finish connecting before requesting content.";
            return;
        }

        // Passing this object as listener routes the request callbacks below to this ad.
        placement = Tapjoy.getPlacement(adnInfo.getPlacementId(), this);

        if (placement == null || !Tapjoy.isConnected()) {
            onAdError(AdError2.PLACEMENT_UNAVAILABLE);
            (new String[1])[0] = "get placement failed or tapjoy is not connected, getPlacementId = " + adnInfo.getPlacementId();
            return;
        }
        // onAdSend is reached only once a placement exists and Tapjoy reports it is connected; the
        // earlier exits report only an error.
        onAdSend();
        // The video listener is attached before requestContent, so video events for this request
        // also reach this object.
        placement.setVideoListener(this);
        placement.requestContent();

        (new String[1])[0] = "start request content, placement name = " + placement.getName();
    }

    @Override
    public boolean isReadyForShow() {
        return placement != null && placement.isContentReady();
    }

    @Override
    public void show() {
        // When content is not ready, show does nothing and sends no callback.
        if (placement != null && placement.isContentReady()) {
            placement.showContent();
        }
    }

    @Override
    public void destroy() {
        // The content is not cancelled here; a null placement makes isReadyForShow false and show
        // a no-op.
        if (placement != null) {
            placement = null;
        }
        if (activityListener != null) {
            LifecycleTracker.getInstance().removeListener(activityListener);
            activityListener = null;
        }
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        (new String[1])[0] = "request success, contentAvailable: " + tjPlacement.isContentAvailable();
        // A response without content ends the load as NO_FILL. When there is content, the product
        // is built later in onContentReady.
        if (!tjPlacement.isContentAvailable()) {
            onAdError(AdError2.NO_FILL);
        }
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        (new String[1])[0] = "request failed, placement name = " + tjPlacement.getName() + ", error info : " + (tjError == null ? "null" : tjError.message);
        onAdError(AdError2.REQUEST_FAILED);
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        // buildProduct runs only when the placement confirms its content is ready; otherwise
        // nothing is reported to the base class.
        if (tjPlacement.isContentReady()) {
            (new String[1])[0] = "content is ready check success, placement name = " + tjPlacement.getName();
            buildProduct();
        } else {
            (new String[1])[0] = "content is ready check failed, placement name = " + tjPlacement.getName();
        }
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        (new String[1])[0] = "onContentShow, placement name = " + tjPlacement.getName();
        sendShowCallBack(adAdapter);
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        (new String[1])[0] = "onContentDismiss, placement name = " + tjPlacement.getName();
        sendCloseCallBack(adAdapter);
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        // The purchase action request is marked completed at once, with no other handling.
        tjActionRequest.completed();
        (new String[1])[0] = "onPurchaseRequest";
    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        (new String[1])[0] = "onRewardRequest, placement name = " + tjPlacement.getName();
    }

    @Override
    public void onClick(TJPlacement tjPlacement) {
        sendClickCallBack(adAdapter);
        (new String[1])[0] = "onClick";
    }

    @Override
    public void onVideoStart(TJPlacement tjPlacement) {
        // Sends event code 1 when the video starts; completion sends 4.
        sendAdEventCallBack(adAdapter, 1, null);
        (new String[1])[0] = "onVideoStart, placement name = " + tjPlacement.getName();
    }

    @Override
    public void onVideoError(TJPlacement tjPlacement, String s) {
        (new String[1])[0] = "onVideoError, placement name = " + tjPlacement.getName();
    }

    @Override
    public void onVideoComplete(TJPlacement tjPlacement) {
        sendAdEventCallBack(adAdapter, 4, null);
        (new String[1])[0] = "onVideoComplete, placement name = " + tjPlacement.getName();
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Touching the class literal makes the JVM resolve the Tapjoy video listener type, so this
        // throws a linkage error when that class is absent.
        TJPlacementVideoListener.class.getName();
    }
}
