package com.elravo.api;

import android.content.Context;
import android.util.AttributeSet;

import com.elravo.sdk.business.ad.NativeAdView2;

/** The view a native ad is shown in: the host's custom view plus the ad-choices overlay. */
public class NativeAdView extends NativeAdView2 {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setNativeAd(nativeAd.getAdapter());
    }
}
