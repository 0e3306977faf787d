/*
 * Lets a host bind the media view straight from a NativeAd: setNativeAd passes the ad's core
 * adapter, which is null before the load, on to NativeMediaView with a null second argument.
 */
package com.elravo.api;

import android.content.Context;
import android.util.AttributeSet;

import com.elravo.sdk.business.ad.NativeMediaView;

/** Holds the native ad's media (image or video) view. */
public class MediaView extends NativeMediaView {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setNativeAd(nativeAd.getAdapter(), null);
    }
}
