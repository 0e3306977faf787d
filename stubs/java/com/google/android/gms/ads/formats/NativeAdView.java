/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the members the ad adapters call. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the asset views; setNativeAd binds them: a tap on one reports a click, and the impression. */
public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    /** Registers one asset view (null clears nothing). */
    void asset(View view) {
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nativeAd != null) {
                        nativeAd.onClicked();
                    }
                }
            });
        }
    }

    public void setMediaView(MediaView mediaView) {
        asset(mediaView);
    }

    public void setCallToActionView(View view) {
        asset(view);
    }

    public void setImageView(View view) {
        asset(view);
    }

    public void setBodyView(View view) {
        asset(view);
    }

    public void setHeadlineView(View view) {
        asset(view);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        ad.onBound();
    }

    public void destroy() {
        nativeAd = null;
    }
}
