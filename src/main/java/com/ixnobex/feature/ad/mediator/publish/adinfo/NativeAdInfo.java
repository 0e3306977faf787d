package com.ixnobex.feature.ad.mediator.publish.adinfo;

import android.content.Context;

import com.ixnobex.feature.ad.mediator.publish.NativeAdView;

/**
 * A native ad that binds itself into the app's NativeAdView.
 */
public interface NativeAdInfo extends AdInfo {

    void bindView(Context context, NativeAdView adView);
}
