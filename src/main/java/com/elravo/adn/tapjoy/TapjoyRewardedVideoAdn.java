/*
 * Loads and shows a Tapjoy rewarded video through one TJPlacement on top of ResumableAd. The flow
 * is the same as for the interstitial: the constructor registers an activity listener and starts
 * the shared connect, and loadAd waits for it, fetches the placement and requests content.
 * Placement callbacks then report errors, build the product and pass show, dismiss, click and
 * video events to the adapter. Unlike the interstitial, loadAd waits before handing the activity
 * to Tapjoy, purchase requests are only logged, and a finished video sends two event codes.
 */
package com.elravo.adn.tapjoy;

import android.app.Activity;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

/**
 * @description：Tapjoy 激励视频
 */
public class TapjoyRewardedVideoAdn extends ResumableAd implements TJPlacementListener, TJPlacementVideoListener {
    private TJPlacement placement;
    private TapjoyHelper.TapjoyActivityListener activityListener;

    public TapjoyRewardedVideoAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
        // A null or cleared reference leaves the listener with a null activity, so it forwards no
        // start or stop events.
        Activity activity = adTask.activityRef == null ? null : adTask.activityRef.get();
        activityListener = new TapjoyHelper.TapjoyActivityListener(activity);
        LifecycleTracker.getInstance().addListener(activityListener);
        // Repeated construction starts at most one connect at a time, because init returns unless
        // the shared state is 1 or -1.
        TapjoyHelper.init(adnInfo.getAdnAppKey());
    }


    @Override
    public boolean isReadyForShow() {
        return placement != null && placement.isContentReady();
    }

    @Override
    public void show() {
        // Shows only content that is ready; otherwise the call has no effect and sends no
        // callback.
        if (placement != null && placement.isContentReady()) {
            placement.showContent();
        }
    }

    @Override
    public void destroy() {
        (new String[1])[0] = "destroy called.";
        // After this, isReadyForShow is false and show does nothing; the listener is removed so
        // the activity is no longer referenced from the tracker.
        if (placement != null) {
            placement = null;
        }
        if (activityListener != null) {
            LifecycleTracker.getInstance().removeListener(activityListener);
            activityListener = null;
        }
    }

    @Override
    public void loadAd(LoadCallback loadAdListener) {
        super.loadAd(loadAdListener);
        // Blocks for up to 10 s. A failed connect, a timeout or an interrupt ends the load here
        // with SDK_NOT_INITIALIZED.
        if (!TapjoyHelper.waitForInitialization()) {
            onAdError(AdError2.SDK_NOT_INITIALIZED);
            (new String[1])[0] = "tapjoy sdk must finish connecting before requesting content.";
            return;
        }

        Activity activity = slotInfo.activityRef == null ? null : slotInfo.activityRef.get();
        if (activity == null) {
            (new String[1])[0] = "host activity is null.";
        }
        // This runs only after the connect has succeeded, and the activity passed may be null.
        Tapjoy.setActivity(activity);

        placement = Tapjoy.getPlacement(adnInfo.getPlacementId(), this);

        // Both a missing placement and a lost connection report PLACEMENT_UNAVAILABLE, and
        // onAdSend is then never called.
        if (placement == null || !Tapjoy.isConnected()) {
            onAdError(AdError2.PLACEMENT_UNAVAILABLE);
            (new String[1])[0] = "get placement failed or tapjoy is not connected, getPlacementId = " + adnInfo.getPlacementId();
            return;
        }
        onAdSend();
        // Attached before requestContent, so video callbacks of this request reach this object.
        placement.setVideoListener(this);
        placement.requestContent();

        (new String[1])[0] = "start request content, placement name = " + placement.getName();
    }


    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        (new String[1])[0] = "request success, contentAvailable: " + tjPlacement.isContentAvailable();
        // An empty response ends the load as NO_FILL; otherwise the product is built when
        // onContentReady confirms the content.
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
        (new String[1])[0] = "tapjoy ad content is ready";
        // A callback that arrives without ready content builds nothing and reports no error.
        if (tjPlacement.isContentReady()) {
            buildProduct();
        }
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        sendShowCallBack(adAdapter);
        (new String[1])[0] = "onContentShow, placement name = " + tjPlacement.getName();
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        (new String[1])[0] = "onContentDismiss, placement name = " + tjPlacement.getName();
        sendCloseCallBack(adAdapter);
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        (new String[1])[0] = "onPurchaseRequest, placement name = " + tjPlacement.getName();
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
        sendAdEventCallBack(adAdapter, 1, null);
        (new String[1])[0] = "onVideoStart, placement name = " + tjPlacement.getName();
    }

    @Override
    public void onVideoError(TJPlacement tjPlacement, String s) {
        (new String[1])[0] = "onVideoError, placement name = " + tjPlacement.getName();
    }

    @Override
    public void onVideoComplete(TJPlacement tjPlacement) {
        // Event code 4 is sent before code 3 for each completed video; the interstitial sends only
        // 4.
        sendAdEventCallBack(adAdapter, 4, null);
        sendAdEventCallBack(adAdapter, 3, null);
        (new String[1])[0] = "onVideoComplete, placement name = " + tjPlacement.getName();
    }

    /**
     * Does nothing; Tapjoy receives activity start and stop through the listener registered in the
     * constructor.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Resolving this class literal throws a linkage error when the Tapjoy video listener type
        // is absent at run time.
        TJPlacementVideoListener.class.getName();
    }
}
