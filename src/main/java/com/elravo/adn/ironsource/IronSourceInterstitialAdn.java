/*
 * Adapts IronSource demand-only interstitials to the ShowableAd contract for one placement id. The
 * constructor registers an activity callback and starts the shared SDK initialization. loadAd
 * waits for that initialization, registers this instance in ADAPTERS under its placement id and
 * requests the ad. SDK events reach the static DISPATCHER, which looks up the adapter by instance
 * id and calls its own listener method. That method reports a product, an error, a show, a close
 * or a click to the base class. destroy undoes both registrations.
 */
package com.elravo.adn.ironsource;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.business.adcore.ShowableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;

public class IronSourceInterstitialAdn extends ShowableAd implements ISDemandOnlyInterstitialListener {

    /**
     * Kept so destroy can remove the same object it added to LifecycleTracker; it is set to null
     * once removed, so a second destroy skips it.
     */
    private IronSourceHelper.ActivityCallback listener;

    // The SDK holds one interstitial listener, so events are routed to the adapter of their placement.
    private static final Map<String, IronSourceInterstitialAdn> ADAPTERS = new ConcurrentHashMap<>();

    /**
     * An event whose instance id has no registered adapter, for example after destroy, is dropped.
     */
    private static final ISDemandOnlyInterstitialListener DISPATCHER = new ISDemandOnlyInterstitialListener() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            IronSourceInterstitialAdn adn = ADAPTERS.get(instanceId);
            if (adn != null) adn.onInterstitialAdReady(instanceId);
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
            IronSourceInterstitialAdn adn = ADAPTERS.get(instanceId);
            if (adn != null) adn.onInterstitialAdLoadFailed(instanceId, error);
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            IronSourceInterstitialAdn adn = ADAPTERS.get(instanceId);
            if (adn != null) adn.onInterstitialAdOpened(instanceId);
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            IronSourceInterstitialAdn adn = ADAPTERS.get(instanceId);
            if (adn != null) adn.onInterstitialAdClosed(instanceId);
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
            IronSourceInterstitialAdn adn = ADAPTERS.get(instanceId);
            if (adn != null) adn.onInterstitialAdShowFailed(instanceId, error);
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            IronSourceInterstitialAdn adn = ADAPTERS.get(instanceId);
            if (adn != null) adn.onInterstitialAdClicked(instanceId);
        }
    };

    public IronSourceInterstitialAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
        Activity activity = adTask.activityRef == null ? null : adTask.activityRef.get();
        listener = new IronSourceHelper.ActivityCallback(activity);
        LifecycleTracker.getInstance().addListener(listener);
        // Called from every adapter's constructor; only the first valid call starts the SDK, and
        // later ones return at once.
        IronSourceHelper.init(adnInfo.getAdnAppKey(), slotInfo.activityRef);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Only resolves an IronSource SDK class and discards its name, so the call fails if that
        // class is absent at runtime.
        ISDemandOnlyRewardedVideoListener.class.getName();
    }

    @Override
    public boolean isReadyForShow() {
        return IronSource.isISDemandOnlyInterstitialReady(adnInfo.getPlacementId());
    }

    @Override
    public void show() {
        String instanceId = adnInfo.getPlacementId();
        // Readiness is checked again here, so a show with nothing loaded returns without calling
        // the SDK and without any callback.
        if (!IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
            String[] logParams = {
                    "show interstitial ad called failed, rewarded video ad is not available"
            };
            return;
        }
        String[] logParams = {
                "show interstitial ad called, instanceId = " + instanceId
        };
        IronSource.showISDemandOnlyInterstitial(instanceId);
    }

    /**
     * The lifecycle callback is detached and this instance leaves the dispatcher. Any loaded ad is
     * left untouched.
     */
    @Override
    public void destroy() {
        // The two-argument remove drops the entry only while it still maps to this instance. If a
        // later adapter for the same placement replaced it, that adapter stays registered.
        ADAPTERS.remove(adnInfo.getPlacementId(), this);
        if (listener != null) {
            LifecycleTracker.getInstance().removeListener(listener);
            listener = null;
        }
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);
        // Blocks the calling thread for up to ten seconds; on failure nothing is registered or
        // requested.
        if (!IronSourceHelper.waitForInitialization()) {
            onAdError(AdError2.INIT_ERROR);
            String[] logParams = {
                    "adn is not initialized"
            };
            return;
        }

        onAdSend();
        // This instance is registered with the dispatcher before the request is issued, so it is in
        // place when the load events arrive.
        ADAPTERS.put(adnInfo.getPlacementId(), this);
        // DISPATCHER is the same object on every load, so setting it again does not displace other
        // interstitial adapters.
        IronSource.setISDemandOnlyInterstitialListener(DISPATCHER);
        IronSource.loadISDemandOnlyInterstitial(adnInfo.getPlacementId());
        String[] logParams = {
                "loadInterstitial called, getPlacementId = " + adnInfo.getPlacementId()
        };
    }

    @Override
    public void onInterstitialAdReady(String instanceId) {
        buildProduct();
        String[] logParams = {
                "onInterstitialAdReady, instanceId = " + instanceId
        };
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
        // The entry in ADAPTERS is kept after a load failure. Only destroy clears it, or a later
        // load for the same placement replaces it.
        onAdError(AdError2.LOAD_ERROR);
        String[] logParams = {
                "onInterstitialAdLoadFailed :  " + (error == null ? "" : error)
        };
    }

    @Override
    public void onInterstitialAdOpened(String instanceId) {
        String[] logParams = {
                "onInterstitialAdOpened, instanceId = " + instanceId
        };
        // Opened maps to the show callback and closed maps to the close callback; no reward or
        // other ad event is sent for interstitials.
        sendShowCallBack(adAdapter);
    }

    @Override
    public void onInterstitialAdClosed(String instanceId) {
        String[] logParams = {
                "onInterstitialAdClosed, instanceId = " + instanceId
        };
        sendCloseCallBack(adAdapter);
    }

    /**
     * A show failure is logged and reported as a close, so the caller does not keep waiting.
     */
    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
        String[] logParams = {
                "onInterstitialAdShowFailed :  " + (error == null ? "" : error)
        };
        sendCloseCallBack(adAdapter);
    }

    @Override
    public void onInterstitialAdClicked(String instanceId) {
        sendClickCallBack(adAdapter);
        String[] logParams = {
                "onInterstitialAdClicked, instanceId = " + instanceId
        };
    }
}
