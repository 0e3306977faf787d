/*
 * Lets a host bind the icon view straight from a NativeAd: setNativeAd passes the ad's core
 * adapter on to NativeIconView, with a null second argument.
 */
package com.elravo.api;

import android.content.Context;
import android.util.AttributeSet;

import com.elravo.sdk.business.ad.NativeIconView;

/** Holds the native ad's icon view. */
public class AdIconView extends NativeIconView {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setNativeAd(nativeAd.getAdapter(), null);
    }
}
