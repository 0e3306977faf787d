/* Stand-in for the Facebook Audience Network SDK (not served by a registry): the members the ad adapters call. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A plain image native ad; registered views report a click when tapped, and the impression. */
public class NativeAd extends NativeAdBase {
    public enum AdCreativeType {
        IMAGE, VIDEO, CAROUSEL, UNKNOWN
    }

    private NativeAdListener listener;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    AdListener listener() {
        return listener;
    }

    public void loadAd(MediaCacheFlag flag) {
        startLoad();
    }

    /**
     * The bid payload and cache flag are ignored here. The Audience Network SDK loads the ad the
     * bid won; this stub runs the same plain load as loadAd.
     */
    public void loadAdFromBid(String bidPayload, MediaCacheFlag flag) {
        startLoad();
    }

    public AdCreativeType getAdCreativeType() {
        return isAdLoaded() ? AdCreativeType.IMAGE : AdCreativeType.UNKNOWN;
    }

    public void registerViewForInteraction(View container, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View view : clickableViews) {
            if (view != null) {
                view.setOnClickListener(click);
                registered.add(view);
            }
        }
        // Unlike the SDK, which logs an impression once the registered ad is seen on screen, this
        // stub reports it as soon as a loaded ad is registered.
        if (listener != null && isAdLoaded()) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View view : registered) {
            view.setOnClickListener(null);
        }
        registered.clear();
    }
}
