/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the members the ad adapters call. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/**
 * A plain native ad (the stand-in reaches no ad server): fixed texts for the ad unit, no images
 * or video. Once bound to a NativeAdView it logs its impression, and its views report clicks,
 * through the AdLoader's AdListener.
 */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();

        public int getWidth() {
            return -1;
        }

        public int getHeight() {
            return -1;
        }
    }

    final String adUnitId;
    final AdListener listener;
    private final VideoController videoController = new VideoController();
    private boolean destroyed;

    NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public CharSequence getHeadline() {
        return "Sponsored";
    }

    public CharSequence getBody() {
        return "A plain ad for ad unit " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Learn More";
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public VideoController getVideoController() {
        return videoController;
    }

    void onBound() {
        if (!destroyed && listener != null) {
            listener.onAdImpression();
        }
    }

    void onClicked() {
        if (!destroyed && listener != null) {
            listener.onAdClicked();
            listener.onAdOpened();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
