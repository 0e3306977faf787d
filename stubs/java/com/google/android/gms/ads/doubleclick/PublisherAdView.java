/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the members the ad adapters call. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/** A banner view: once loaded it shows the plain ad's text and logs the impression; a tap is a click. */
public class PublisherAdView extends FrameLayout {
    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;
    private boolean paused;

    public PublisherAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) {
                    listener.onAdClicked();
                    listener.onAdOpened();
                }
            }
        });
    }

    /**
     * The sizes are stored but never read in this stub; the real view sizes its ad from them.
     */
    public void setAdSizes(AdSize... sizes) {
        adSizes = sizes;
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
                if (listener == null) {
                    return;
                }
                if (code >= 0) {
                    listener.onAdFailedToLoad(code);
                    return;
                }
                loaded = true;
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad: " + adUnitId);
                addView(text);
                listener.onAdLoaded();
                listener.onAdImpression();
            }
        });
    }

    /**
     * Pause and resume only toggle a flag nothing reads, unlike the real view, which pauses and
     * resumes its ad processing.
     */
    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
        removeAllViews();
    }
}
