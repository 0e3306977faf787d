/*
 * Wraps one loaded yolink NativeAd as a mediator NativeAdInfo and draws it into an app-supplied
 * layout. bindView takes the template view with id ad_native out of the mediator's NativeAdView
 * and places it inside a new SDK NativeAdView. bindNativeViews then fills the template's asset
 * views from the ad's assets, swaps the icon ImageView for an SDK AdIconView and registers the
 * clickable views with the SDK. The listener from the adapter is kept so the template's close
 * button can report the ad as closed.
 */
package com.lanreza.starhalo.feedad.yolink.nativead;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo;
import com.ixnobex.feature.ad.mediator.publish.loader.AdLoader2;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.feedad.yolink.YolinkAdFactory;
import com.elravo.api.AdIconView;
import com.elravo.api.MediaView;
import com.elravo.api.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * yolink的NativeAd
 */
public class YolinkNativeAd implements NativeAdInfo {
    private NativeAd nativeAd;
    private AdLoader2.Listener listener;

    public YolinkNativeAd(NativeAd nativeAd, AdLoader2.Listener listener) {
        this.nativeAd = nativeAd;
        this.listener = listener;
    }

    @Override
    public void bindView(Context context, NativeAdView adView) {
        // Any missing input, or a layout without ad_native, leaves the view untouched.
        if (nativeAd == null || context == null || adView == null) {
            return;
        }
        View adLayout = adView.findViewById(R.id.ad_native);
        if (adLayout == null) {
            return;
        }
        // The template is detached before reuse, since an Android view can have only one parent.
        // When ad_native sits directly in adView the first call already detaches it; the second
        // clears any nested parent.
        adView.removeAllViews();
        ViewGroup viewGroup = (ViewGroup) adLayout.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        com.elravo.api.NativeAdView nativeAdView = new com.elravo.api.NativeAdView(context);
        // The SDK view fills the width, wraps its height and is centered horizontally in adView.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        adView.addView(nativeAdView, layoutParams);
        nativeAdView.setCustomView(adLayout);
        nativeAdView.setNativeAd(nativeAd);
        nativeAdView.setVisibility(View.VISIBLE);

        bindNativeViews(context, nativeAdView);
    }

    @Override
    public String getPlatform() {
        return YolinkAdFactory.networkName;
    }

    /**
     * Title, description and call to action are not exposed through these getters; bindNativeViews
     * writes them straight from the ad assets.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return "";
    }

    /**
     * mediation views
     */
    private void bindNativeViews(Context context,com.elravo.api.NativeAdView nativeAdView ){
        List<View> views = new ArrayList<>();
        // The media slot is cleared and given a new SDK MediaView that fills it, so a rebind does
        // not stack media views.
        FrameLayout mediaView = (FrameLayout) nativeAdView.findViewById(R.id.ad_media);
        if (mediaView != null) {
            mediaView.removeAllViews();
            MediaView mMediaView = new MediaView(context);
            FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mediaView.addView(mMediaView,mediaLayoutParams);
            mMediaView.setNativeAd(nativeAd);
            mMediaView.setTag(4);
            views.add(mMediaView);
        }

        TextView headingView = (TextView) nativeAdView.findViewById(R.id.ad_headline);
        if (headingView != null) {
            headingView.setText(nativeAd.getAdAssets().getTitle());
            // Each asset view gets its own integer tag, 0 to 8, but only media, headline, body,
            // call to action and icon go into the registered list.
            headingView.setTag(2);
            views.add(headingView);
        }

        TextView bodyView = (TextView) nativeAdView.findViewById(R.id.ad_body);
        if (bodyView != null) {
            bodyView.setTag(3);
            views.add(bodyView);
        }

        TextView ctaView = (TextView) nativeAdView.findViewById(R.id.ad_call_to_action);
        if (ctaView != null) {
            ctaView.setTag(0);
            views.add(ctaView);
        }

        AdIconView iconView;
        ImageView iconImageView = (ImageView) nativeAdView.findViewById(R.id.ad_app_icon);
        if (iconImageView != null) {
            iconView = new AdIconView(context);
            // The replacement takes the id ad_yolink_icon and the ImageView's layout params. On a
            // later bind of the same layout the ImageView is gone, so the else branch finds the
            // AdIconView by that id instead.
            iconView.setId(R.id.ad_yolink_icon);
            iconView.setLayoutParams(iconImageView.getLayoutParams());
            ViewGroup parent = (ViewGroup) iconImageView.getParent();
            if (parent != null) {
                parent.removeView(iconImageView);
                // addView without an index appends the icon as the parent's last child. In an
                // ordered parent such as a LinearLayout, it may therefore sit somewhere other than
                // where the ImageView was.
                parent.addView(iconView);
            }
            // The tag is set only in this branch; an icon found by id keeps the tag from its first
            // bind.
            iconView.setTag(1);
        } else {
            iconView = (AdIconView) nativeAdView.findViewById(R.id.ad_yolink_icon);
        }
        if (iconView != null) {
            views.add(iconView);
        }

        TextView priceView = (TextView) nativeAdView.findViewById(R.id.ad_price);
        if (priceView != null) {
            priceView.setTag(5);
            // don't add to view list.
        }

        RatingBar starsView = (RatingBar) nativeAdView.findViewById(R.id.ad_stars);
        if (starsView != null) {
            starsView.setTag(6);
            // don't add to view list.
        }

        TextView storeView = (TextView) nativeAdView.findViewById(R.id.ad_store);
        if (storeView != null) {
            storeView.setTag(7);
            // don't add to view list.
        }

        TextView advertiserView = (TextView) nativeAdView.findViewById(R.id.ad_advertiser);
        if (advertiserView != null) {
            advertiserView.setTag(8);
            // don't add to view list.
        }
        View closeView = nativeAdView.findViewById(R.id.ad_close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking close reports the ad with false, the same call the adapter makes
                    // when the SDK reports the ad closed.
                    listener.onLoaded(YolinkNativeAd.this, false);
                }
            });
        }
        if (bodyView != null) {
            if (nativeAd.getAdAssets().getDescription() == null) {
                // A missing description hides the body with INVISIBLE, which keeps its space; a
                // missing icon below uses GONE, which frees its space.
                bodyView.setVisibility(View.INVISIBLE);
            } else {
                bodyView.setVisibility(View.VISIBLE);
                bodyView.setText(nativeAd.getAdAssets().getDescription());
            }
        }
        if (ctaView != null) {
            if (nativeAd.getAdAssets().getCallToAction() == null) {
                ctaView.setVisibility(View.INVISIBLE);
            } else {
                ctaView.setVisibility(View.VISIBLE);
                ctaView.setText(nativeAd.getAdAssets().getCallToAction());
            }
        }
        if (iconView != null) {
            if (nativeAd.getAdAssets().getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setNativeAd(nativeAd);
                iconView.setVisibility(View.VISIBLE);
            }
        }
        // The list is copied into an array because the SDK registration call takes View[].
        View[] viewarray = new View[views.size()];
        for (int i = 0; i < views.size(); i++) {
            viewarray[i] = views.get(i);
        }
        // register the collected views with the yolink native ad
        nativeAd.registerViewForInteraction(nativeAdView, viewarray);

    }

    @Override
    public String getAdType() {
        return "native";
    }
}
