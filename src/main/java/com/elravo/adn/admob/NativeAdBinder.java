/*
 * Contract for binding a loaded native ad and its asset views onto a NativeAdView.
 */
package com.elravo.adn.admob;

import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdView;

public interface NativeAdBinder {

    void bindViews(NativeAdView adView, MediaView mediaView, View... childs);

}
