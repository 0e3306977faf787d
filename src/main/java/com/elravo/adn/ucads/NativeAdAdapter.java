/*
 * Exposes a NativeAdImpl through the NativeAd2 interface, so the SDK's rendering code can register
 * views, build icon, choice and media views, bind ad content to them and tear them down. Most
 * methods delegate straight to the wrapped ad. The adapter's own logic picks between a video
 * player and an image view for the media slot, and releases whichever of the two was built. The
 * stored Context is used only to construct these views.
 */
package com.elravo.adn.ucads;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elravo.adn.ucads.nativeres.NativeImageView;
import com.elravo.adn.ucads.nativeui.VideoPlayView;
import com.elravo.adn.ucads.nativeui.ViewConfig;
import com.elravo.sdk.business.adcore.NativeAd2;
import com.elravo.sdk.util2.Logger;

/**
 * 原生广告的 NativeAd2 实现
 */
public final class NativeAdAdapter implements NativeAd2 {

    private NativeAdImpl nativeAd;
    private Context context;

    public NativeAdAdapter(Context context, final NativeAdImpl nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }

    @Override
    public void registerViewForInteraction(ViewGroup view, View... clickableViews) {
        nativeAd.registerAdViews(view, clickableViews);
    }

    @Override
    public void showFromSdk() {
        nativeAd.recordImpression();
    }

    @Override
    public void unregister() {
        NativeAdImpl ad = this.nativeAd;
        // Clears the click listener on each registered click view and then drops the list, so a
        // second call does nothing; null entries are skipped.
        if (ad.clickViews != null) {
            for (View view : ad.clickViews) {
                if (view != null) {
                    view.setOnClickListener(null);
                }
            }
            ad.clickViews = null;
        }
    }

    @Override
    public void destroy() {
        nativeAd.destroyAd();
    }

    @Override
    public View getAdIconView() {
        return new ImageView(context);
    }

    @Override
    public ViewGroup getAdContainer(boolean isVideo) {
        return null;
    }

    @Override
    public View getAdChoicesView() {
        return new ImageView(context);
    }

    @Override
    public View getMediaView() {
        ViewConfig config = new ViewConfig();
        // Video ads get a VideoPlayView sized from the parsed VAST asset; every other ad gets a
        // NativeImageView.
        if (nativeAd.isVideoAd()) {
            NativeAdImpl ad = this.nativeAd;
            // The VAST's mute flag, when it gives one, decides whether the video starts muted.
            if (ad.getAdData().asset != null && ad.getAdData().asset.mute != -1) {
                config.mute = ad.getAdData().asset.mute == 1;
            }
            int width;
            int height;
            // Without a parsed asset both dimensions fall back to 0, so the player is built with
            // width=0 and height=0.
            if (ad.getAdData().asset != null) {
                Point size = ad.getAdData().asset.size;
                width = size.x;
                height = size.y;
            } else {
                width = 0;
                height = 0;
            }
            // The ad's cache time reaches the player only when the config limits caching;
            // otherwise -1 is passed.
            long cacheTime = config.limitCacheTime ? ad.getAdData().cacheTime : -1L;
            return new VideoPlayView(context, width, height, ad.paused, config, cacheTime, ad.getAdData().mode);
        } else {
            return new NativeImageView(context);
        }
    }

    @Override
    public void setNativeAdToMediaView(View view) {
        nativeAd.bindVideoView(view);
    }

    @Override
    public void setNativeAdToAdIconView(View view) {
        nativeAd.loadImage(view);
    }

    @Override
    public void setNativeAdToChoiceView(View view) {
        nativeAd.loadCoverImage(view);
    }

    @Override
    public void destroyAdIconView(View view) {
        // Drops the icon's bitmap reference; views of any other type are left untouched.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(null);
        }
    }

    @Override
    public void destroyMediaView(View view) {
        // Matches what getMediaView builds: an image view has its bitmap cleared, and a player is
        // released and has its listeners emptied; any other view is ignored.
        if (view instanceof NativeImageView) {
            ((ImageView) view).setImageBitmap(null);
        } else if (view instanceof VideoPlayView) {
            VideoPlayView playView = (VideoPlayView) view;
            Logger.logFormat("destroy player", new Object[0]);
            playView.adPlayer.release();
            playView.listeners.clear();
        }
    }

    @Override
    public boolean calculateFriendlyObstructions(View view) {
        return nativeAd.checkObstructions(view);
    }

    @Override
    public boolean isReady() {
        return nativeAd.isOmsdkAd();
    }

}
