/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the members the ad adapters call. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/** A full-screen ad: show() opens it on AdActivity, which reports it opened, its impression and closed. */
public final class PublisherInterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String unitId) {
        adUnitId = unitId;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        AdRequest.answer(adUnitId, new AdRequest.LoadResult() {
            @Override
            public void onResult(int code) {
                loaded = code < 0;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(code);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        context.startActivity(AdActivity.intent(context, adUnitId, listener));
    }
}
