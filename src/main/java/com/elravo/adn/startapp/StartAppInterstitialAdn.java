/*
 * Loads and shows a StartApp full-page ad for one placement under the ShowableAd contract, tagged
 * with the placement id. loadAd needs a live activity and a successful
 * StartAppHelper.waitForInitialization. It then creates a StartAppAd, registers a
 * StartAppActivityListener for it with LifecycleTracker and starts the load with this instance as
 * the event listener. Load results arrive through AdEventListener and show events through
 * AdDisplayListener. These become product, error, show, close and click reports.
 */
package com.elravo.adn.startapp;

import android.app.Activity;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.adcore.ShowableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

import java.lang.ref.WeakReference;

public class StartAppInterstitialAdn extends ShowableAd implements AdDisplayListener, AdEventListener {

    /**
     * Created anew on each successful pass through loadAd; it is null before the first load and
     * after destroy.
     */
    StartAppAd ad;
    /**
     * Held here because LifecycleTracker keeps listeners only weakly.
     */
    private StartAppHelper.StartAppActivityListener activityListener;

    public StartAppInterstitialAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
        StartAppHelper.init(adnInfo.getAdnAppKey(), adTask.activityRef);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        VideoListener.class.getName();
    }

    @Override
    public boolean isReadyForShow() {
        // Null-checked because show may be asked for before a load, or after destroy has cleared
        // the ad.
        return ad != null && ad.isReady();
    }

    @Override
    public void show() {
        if (ad != null) {
            // With no ad this does nothing and sends no callback.
            ad.showAd(adnInfo.getPlacementId(), this);
        }
    }

    @Override
    public void destroy() {
        ad = null;
        if (activityListener != null) {
            LifecycleTracker.getInstance().removeListener(activityListener);
            activityListener = null;
        }
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);
        WeakReference<Activity> activityWeakReference = slotInfo.activityRef;
        Activity activity = activityWeakReference == null ? null : activityWeakReference.get();

        // A collected or missing activity fails at once, before any wait for initialization.
        if (activity == null) {
            reportAdError(AdError2.INIT_ERROR);
            return;
        }

        if (!StartAppHelper.waitForInitialization()) {
            reportAdError(AdError2.INIT_ERROR);
            String[] logParams = {
                    "adn is not initialized"
            };
            return;
        }

        // The ad is built on the activity read above, and the lifecycle listener is registered
        // before the load starts.
        ad = new StartAppAd(activity);
        // listens to activity life cycle
        activityListener = new StartAppHelper.StartAppActivityListener(activityWeakReference, this.ad);
        LifecycleTracker.getInstance().addListener(activityListener);

        ad.loadAd(StartAppAd.AdMode.FULLPAGE, new AdPreferences().setAdTag(adnInfo.getPlacementId()),
                StartAppInterstitialAdn.this);
        onAdSend();
        String[] logParams = {
                "load ad send"
        };
    }

    /**
     * Shared failure path that forwards the error to onAdError and logs its code.
     */
    private void reportAdError(AdError2 error) {
        onAdError(error);
        String[] logParams = {
                "onRequestFailure ", "error code:" + error.getErrorCode()
        };
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Builds the product whether or not the received ad reports ready; readiness is only
        // logged.
        buildProduct();
        String[] logParams = {
                "onReceiveAd, isReady = " + (ad == null ? "error, ad is null" : ad.isReady())
        };
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        // The Ad argument is used only for its error message in the log; the error reported from
        // this method is always LOAD_ERROR.
        reportAdError(AdError2.LOAD_ERROR);
        String[] logParams = {
                "onFailedToReceiveAd, msg = " + (ad == null ? "null" : ad.getErrorMessage())
        };
    }


    @Override
    public void adHidden(Ad ad) {
        String[] logParams = {
                "adHidden", "ad tag (placement id) = " + adnInfo.getPlacementId()
        };
        sendCloseCallBack(adAdapter);
    }

    @Override
    public void adDisplayed(Ad ad) {
        String[] logParams = {
                "adDisplayed", "ad tag (placement id) = " + adnInfo.getPlacementId()
        };
        sendShowCallBack(adAdapter);
    }

    @Override
    public void adClicked(Ad ad) {
        String[] logParams = {
                "adClicked", "ad tag (placement id) = " + adnInfo.getPlacementId()
        };
        sendClickCallBack(adAdapter);
    }

    @Override
    public void adNotDisplayed(Ad ad) {
        String[] logParams = {
                "adNotDisplayed", "ad tag (placement id) = " + adnInfo.getPlacementId()
        };
    }
}
