/*
 * Binds an app install native ad to its NativeAppInstallAdView. Each non-null child view is
 * registered under an asset role chosen by its tag or position, then the optional media view is
 * attached. The ad is set on the view last.
 */
package com.elravo.adn.admob;

import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public final class NativeAppInstallAdBinder implements NativeAdBinder {

    private final NativeAppInstallAd nativeAppInstallAd;

    public NativeAppInstallAdBinder(NativeAppInstallAd nativeAppInstallAd) {
        this.nativeAppInstallAd = nativeAppInstallAd;
    }

    @Override
    public final void bindViews(NativeAdView adView, MediaView mediaView, View... childs) {
        // adView must be a NativeAppInstallAdView, or this cast throws ClassCastException.
        NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) adView;
        final int viewSize = 8;
        // At most eight children are read; anything past index 7 is ignored.
        int ct = childs.length > viewSize ? viewSize : childs.length;
        for (int i = 0; i < ct; i++) {
            View v = childs[i];
            if(v==null) continue;
            // 绑定图片 等交互按钮
            Object id = v.getTag();
            // An Integer tag chooses the role; without one, the array position does. For example,
            // an untagged view at index 2 becomes the headline, but tagging it 6 makes it the star
            // rating.
            int viewId = id instanceof Integer ? (int) id : i;
            // Roles are 0 call to action, 1 icon, 2 headline, 3 body, 4 image, 5 price, 6 star
            // rating, 7 store; other tag values bind nothing.
            switch (viewId) {
                case 0:
                    nativeAppInstallAdView.setCallToActionView(v);
                    break;
                case 4:
                    nativeAppInstallAdView.setImageView(v);
                    break;
                case 5:
                    nativeAppInstallAdView.setPriceView(v);
                    break;
                case 1:
                    nativeAppInstallAdView.setIconView(v);
                    break;
                case 6:
                    nativeAppInstallAdView.setStarRatingView(v);
                    break;
                case 3:
                    nativeAppInstallAdView.setBodyView(v);
                    break;
                case 7:
                    nativeAppInstallAdView.setStoreView(v);
                    break;
                case 2:
                    nativeAppInstallAdView.setHeadlineView(v);
                    break;
            }
        }
        if (mediaView != null){
            nativeAppInstallAdView.setMediaView(mediaView);
        }
        adView.setNativeAd(nativeAppInstallAd);
    }
}
