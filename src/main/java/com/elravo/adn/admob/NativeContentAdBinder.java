/*
 * Binds a content native ad to its NativeContentAdView, the same way as the app install binder but
 * with the content ad's roles. It then attaches the optional media view and sets the ad.
 */
package com.elravo.adn.admob;

import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public final class NativeContentAdBinder implements NativeAdBinder {

    private final NativeContentAd nativeContentAd;

    public NativeContentAdBinder(NativeContentAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;
    }

    @Override
    public final void bindViews(NativeAdView adView, MediaView mediaView, View... childs) {
        // adView must be a NativeContentAdView, or this cast throws ClassCastException.
        NativeContentAdView nativeContentAdView = (NativeContentAdView) adView;
        final int viewSize = 6;
        // At most six children are read, so only positions 0 to 5 can pick a role by index.
        int ct = childs.length > viewSize ? viewSize : childs.length;
        for (int i = 0; i < ct; i++) {
            View v = childs[i];
            if (v == null) {
                continue;
            }
            // 绑定图片 等交互按钮
            Object id = v.getTag();
            // A tag overrides position. The advertiser role 8 is reachable only through a tag, and
            // an untagged view at index 5 binds nothing.
            int viewId = id instanceof Integer ? (int) id : i;
            // Roles are 0 call to action, 1 logo, 2 headline, 3 body, 4 image, 8 advertiser.
            switch (viewId) {
                case 0:
                    nativeContentAdView.setCallToActionView(v);
                    break;
                case 4:
                    nativeContentAdView.setImageView(v);
                    break;
                case 1:
                    nativeContentAdView.setLogoView(v);
                    break;
                case 3:
                    nativeContentAdView.setBodyView(v);
                    break;
                case 2:
                    nativeContentAdView.setHeadlineView(v);
                    break;
                case 8:
                    nativeContentAdView.setAdvertiserView(v);
                    break;
            }
        }
        if (mediaView!=null){
            nativeContentAdView.setMediaView(mediaView);
        }
        adView.setNativeAd(nativeContentAd);
    }
}
