/*
 * Wraps the core's native ad for the host. load starts an AdSdk load with ad type 1 and returns at
 * once, and the adapter arrives later in onLoaded. The adapter feeds the asset getters, the view
 * classes that read it through getAdapter, and an AdViewController created on the first
 * registerViewForInteraction. Core interaction callbacks reach the host listener, which may be
 * null, and destroy tears down and forgets both the adapter and the controller.
 */
package com.elravo.api;

import android.app.Activity;
import android.view.View;

import com.elravo.sdk.business.ad.AdInteractionListener;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.ad.AdViewController;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.adapter.NativeAdAdapter;
import com.elravo.sdk.business.context.AdTask;

/**
 * A native ad of one slot: its texts and icon (getAdAssets), shown in a NativeAdView with a
 * MediaView and an AdIconView; registerViewForInteraction makes the views clickable and reports the
 * impression once the ad view is visible.
 */
public final class NativeAd {
    private final Listener listener;
    private NativeAdAdapter adapter;
    private AdViewController controller;

    private NativeAd(Listener listener) {
        this.listener = listener;
    }

    public static NativeAd load(Activity activity, String slotKey, final Listener listener) {
        final NativeAd ad = new NativeAd(listener);
        AdSdk.load(activity, slotKey, 1, new AdTask.TaskCallback() {
            @Override
            public void onLoaded(BaseAdAdapter adn) {
                // A loaded adapter of any other kind becomes an ADAPTER_ERROR failure through this
                // callback's own onFailed, so the host hears onAdError and the ad keeps no
                // adapter.
                if (!(adn instanceof NativeAdAdapter)) {
                    onFailed(AdError2.ADAPTER_ERROR);
                    return;
                }
                ad.setAdapter((NativeAdAdapter) adn);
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

    private void setAdapter(NativeAdAdapter adn) {
        adapter = adn;
        adn.setListener(new AdInteractionListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onAdClosed(NativeAd.this);
                }
            }

            @Override
            public void onEvent(int what, Object extra) {
                // Unlike InterstitialAd, every event code is passed through with its extra,
                // unfiltered.
                if (listener != null) {
                    listener.onAdEvent(NativeAd.this, what, extra);
                }
            }

            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onAdShown(NativeAd.this);
                }
            }
        });
    }

    /**
     * Package access for MediaView, AdIconView and NativeAdView.setNativeAd; null before the load
     * and after destroy.
     */
    NativeAdAdapter getAdapter() {
        return adapter;
    }

    /** The ad's texts and icon (empty before the load). */
    public AdAssets getAdAssets() {
        // Returns a new AdAssets on each call; with no adapter its product is null, and every
        // getter answers null.
        return new AdAssets(adapter == null ? null : adapter.getAdProduct());
    }

    /** Binds the ad view and its clickable views; the impression is reported once it is seen. */
    public void registerViewForInteraction(NativeAdView adView, View... clickViews) {
        // Calls made before the load or after destroy are ignored.
        if (adapter == null) {
            return;
        }
        if (controller == null) {
            // Built once, from the first ad view's context; later calls reuse it and only rebind
            // the new ad view and click views.
            controller = new AdViewController(adView.getContext(), adapter);
        }
        controller.bindAdView(adView, clickViews);
    }

    public void destroy() {
        // When views were bound, teardown goes through the controller alone; the adapter is
        // destroyed directly only if no controller was ever made.
        if (controller != null) {
            controller.destroy();
        } else if (adapter != null) {
            adapter.destroy();
        }
        controller = null;
        adapter = null;
    }

    /** Title, body, call to action and icon of the product (null when the network gave none). */
    public static final class AdAssets {
        private final AdProduct product;

        AdAssets(AdProduct product) {
            this.product = product;
        }

        private String text(int key) {
            // Looks up the key with a null default and turns any non-null value into text with
            // String.valueOf, so a number comes back as its digits.
            Object value = product == null ? null : product.extras.get(key, null);
            return value == null ? null : String.valueOf(value);
        }

        public String getTitle() {
            return text(100);
        }

        public String getDescription() {
            return text(101);
        }

        public String getCallToAction() {
            return text(102);
        }

        /** The icon: its size (201) or its url (109). */
        public Object getIcon() {
            if (product == null) {
                return null;
            }
            // A value under 201 wins; 109 is used only when 201 is absent.
            Object icon = product.extras.get(201, null);
            return icon != null ? icon : product.extras.get(109, null);
        }
    }

    public interface Listener {
        void onAdError(AdError2 error);

        void onAdLoaded(NativeAd ad);

        void onAdEvent(NativeAd ad, int what, Object extra);

        void onAdShown(NativeAd ad);

        void onAdClosed(NativeAd ad);

        void onAdClicked(NativeAd ad);
    }
}
