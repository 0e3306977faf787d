/* Stand-in for the Unity Ads SDK (not served by a registry): the members the ad adapters call. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.view.BannerPosition;

/** One banner at a time: loadBanner gives a plain text banner view; a tap on it reports a click. */
public final class UnityBanners {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static IUnityBannerListener listener;
    private static BannerPosition position = BannerPosition.NONE;
    private static View banner;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void setBannerPosition(BannerPosition bannerPosition) {
        position = bannerPosition;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                IUnityBannerListener l = listener;
                if (l == null) {
                    return;
                }
                if (!UnityAds.isReady(placementId)) {
                    l.onUnityBannerError("banner " + placementId + " not ready");
                    return;
                }
                TextView view = new TextView(activity);
                view.setText("Ad: " + placementId);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onUnityBannerClick(placementId);
                        }
                    }
                });
                banner = view;
                l.onUnityBannerLoaded(placementId, view);
            }
        });
    }

    public static void destroy() {
        if (banner != null && listener != null) {
            listener.onUnityBannerUnloaded("");
        }
        banner = null;
    }
}
