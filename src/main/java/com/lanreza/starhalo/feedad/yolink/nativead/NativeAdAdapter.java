/*
 * Adapts the yolink NativeAd load API to the mediator's AdLoader2 contract. Each load call creates
 * its own NativeAdRequest. Its callback wraps a loaded ad in YolinkNativeAd and hands it to the
 * mediator as a one-item list. It then forwards shown, closed and click events with that same
 * wrapper.
 */
package com.lanreza.starhalo.feedad.yolink.nativead;

import android.app.Activity;
import android.content.Context;

import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo;
import com.ixnobex.feature.ad.mediator.publish.loader.AdLoader2;
import com.ixnobex.feature.ad.mediator.publish.loader.AdRequest2;
import com.lanreza.starhalo.utils.LogUtils;
import com.elravo.api.AdError2;
import com.elravo.api.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * NativeAd的Adapter类
 */

public class NativeAdAdapter implements AdLoader2 {
    private static String TAG = "YolinkNativeAdAdapter";

    @Override
    public void load(Context context, AdRequest2 adRequest, AdLoader2.Listener listener) {
        // A new request object per load keeps each load's loadedAd separate from other loads.
        NativeAdRequest adRequest2 = new NativeAdRequest();
        adRequest2.requestAd(context, adRequest, listener);
    }

    class NativeAdRequest {
        private YolinkNativeAd loadedAd;

        public NativeAdRequest() {
        }

        public void requestAd(Context context, final AdRequest2 adRequest, final AdLoader2.Listener listener) {
            // The context is cast to Activity, so load must be called with an Activity or the cast
            // throws.
            NativeAd.load((Activity) context, adRequest.getPlaceId(), new NativeAd.Listener() {
                @Override
                public void onAdError(AdError2 adError2) {
                    LogUtils.info(TAG, "yolinkS error code :" + adError2.getErrorCode() + " message :" + adError2.getErrorMessage());
                    if (listener != null) {
                        listener.onError(adError2.getErrorCode(), adError2.getErrorMessage());
                    }
                }

                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    LogUtils.info(TAG, "yolinkS getSuccess ");
                    if (nativeAd == null) {
                        if (listener != null) {
                            // A success callback without an ad is reported as an error instead of
                            // as an empty list.
                            listener.onError(303, "ad is null");
                        }
                        return;
                    }
                    if (listener != null) {
                        // Stored only when a listener exists. The later shown, closed and click
                        // callbacks pass this field, which is still null if they arrive before a
                        // load succeeds.
                        loadedAd = new YolinkNativeAd(nativeAd, listener);
                        List<AdInfo> list = new ArrayList<>();
                        list.add(loadedAd);
                        listener.onLoadedList(list);
                    }
                }

                // Other SDK events are ignored.
                @Override
                public void onAdEvent(NativeAd nativeAd, int what, Object extra) {

                }

                // Shown maps to onLoaded(ad), closed to onLoaded(ad, false) and clicked to
                // onAdReady(ad).
                @Override
                public void onAdShown(NativeAd nativeAd) {
                    LogUtils.info(TAG, "yolinkS onAdShowed ");
                    if (listener != null) {
                        listener.onLoaded(loadedAd);
                    }
                }

                @Override
                public void onAdClosed(NativeAd nativeAd) {
                    if (listener != null) {
                        listener.onLoaded(loadedAd, false);
                    }
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    if (listener != null) {
                        listener.onAdReady(loadedAd);
                    }
                }
            });
        }
    }
}
