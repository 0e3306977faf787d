/*
 * Wraps the core's full-screen ad for the host. load starts an AdSdk load with ad type 3 and
 * returns the object at once, and the adapter arrives later in onLoaded. show and destroy act on
 * whichever adapter is held at that time. Core interaction callbacks are forwarded to the host
 * listener, which may be null.
 */
package com.elravo.api;

import android.app.Activity;

import com.elravo.sdk.business.ad.AdInteractionListener;
import com.elravo.sdk.business.ad.ShowAdController;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.adapter.ShowAdAdapter;
import com.elravo.sdk.business.context.AdTask;

/**
 * A full-screen ad of one slot: load, then show once ready; the listener hears load, show, click,
 * close and video start / end (adapter events 1 and 4).
 */
public final class InterstitialAd {
    private final Listener listener;
    private BaseAdAdapter adapter;

    private InterstitialAd(Listener listener) {
        this.listener = listener;
    }

    public static InterstitialAd load(Activity activity, String slotKey, final Listener listener) {
        final InterstitialAd ad = new InterstitialAd(listener);
        // If the SDK is not initialized, AdSdk.load calls onFailed with SDK_NOT_INITIALIZED before
        // this method returns, so the listener can hear the error before the caller holds the ad.
        AdSdk.load(activity, slotKey, 3, new AdTask.TaskCallback() {
            @Override
            public void onLoaded(BaseAdAdapter adn) {
                ad.setAdapter(adn);
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onFailed(AdError2 error) {
                if (listener != null) {
                    listener.onAdError(error);
                }
            }
        });
        return ad;
    }

    private void setAdapter(BaseAdAdapter adn) {
        adapter = adn;
        // The listener is attached as soon as the adapter arrives, so later show, click and close
        // events reach the host.
        adn.setListener(new AdInteractionListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onAdClicked(InterstitialAd.this);
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onAdClosed(InterstitialAd.this);
                }
            }

            @Override
            public void onEvent(int what, Object extra) {
                if (listener == null) {
                    return;
                }
                // Other event codes are dropped, since the host listener has no general event
                // callback.
                if (what == 1) {
                    listener.onVideoStart(InterstitialAd.this);
                } else if (what == 4) {
                    listener.onVideoEnd(InterstitialAd.this);
                }
            }

            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onAdShown(InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        // Does nothing before the load, after destroy, or when the loaded adapter is not a
        // ShowAdAdapter; each call builds a new ShowAdController.
        if (adapter instanceof ShowAdAdapter) {
            new ShowAdController(adapter).show();
        }
    }

    public void destroy() {
        if (adapter != null) {
            adapter.destroy();
            // Cleared so that a second destroy or a later show does nothing.
            adapter = null;
        }
    }

    public interface Listener {
        void onVideoStart(InterstitialAd ad);

        void onAdClicked(InterstitialAd ad);

        void onAdShown(InterstitialAd ad);

        void onVideoEnd(InterstitialAd ad);

        void onAdLoaded(InterstitialAd ad);

        void onAdClosed(InterstitialAd ad);

        void onAdError(AdError2 error);
    }
}
