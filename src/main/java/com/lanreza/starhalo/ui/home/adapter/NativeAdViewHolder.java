/*
 * Renders one native ad row in a RecyclerView list and reports each successful show. create picks
 * a layout by ad type, the constructors look up the ad container, choices container, headline and
 * header views once, and bindAd then sizes the headline, adjusts the header margin for non-feed
 * rows, hands the ad to NativeAdInfo.bindView and logs the show through FeedReporter. The adType
 * stored at construction drives both the layout choice and the numeric type sent in the report.
 */
package com.lanreza.starhalo.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.nearby.NearbyConfig;
import com.lanreza.starhalo.utils.ScreenUtil;

public class NativeAdViewHolder extends BaseViewHolder {

    private NativeAdView adView;
    private View choicesContainer;
    private TextView headline;
    private ConstraintLayout headerLayout;

    private int adType;

    /**
     * Feed rows get the feed-specific layout; every other type, including detail and nearby,
     * shares the generic layout. The view is inflated without attaching to parent because
     * RecyclerView attaches it itself.
     */
    public static NativeAdViewHolder create(Context context, ViewGroup parent, int adType) {
        View view = null;
        if (adType == NearbyConfig.TYPE_FEED) {
            view = LayoutInflater.from(context).inflate(R.layout.native_ad_4_feed_view_holder, parent, false);
        } else
            view = LayoutInflater.from(context).inflate(R.layout.native_ad_view_holder, parent, false);
        return new NativeAdViewHolder(view, adType);
    }

    /**
     * Called alone, this leaves adType at its default 0.
     */
    public NativeAdViewHolder(View view) {
        super(view);
        bindViews(view);
    }

    public NativeAdViewHolder(View view, int adType) {
        this(view);
        this.adType = adType;
    }

    private void bindViews(View itemView) {
        adView = itemView.findViewById(R.id.nv_ad_view);
        choicesContainer = itemView.findViewById(R.id.ad_choices_container);
        headline = itemView.findViewById(R.id.ad_headline);
        headerLayout = itemView.findViewById(R.id.cl_head);
    }

    /**
     * A null ad hides the whole ad view and skips the show report, so a reused row without an ad
     * shows nothing stale. pos is passed straight into the report.
     */
    public void bindAd(NativeAdInfo nativeAdInfo, int pos) {
        if (nativeAdInfo == null) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setVisibility(View.VISIBLE);

        // Report type: feed rows give 2, detail 3, nearby 1, anything else 0; the detail and
        // nearby checks run after the feed check, so they win if a constant matches both.
        int type = 0;

        choicesContainer.setVisibility(View.GONE);
        if (adType == NearbyConfig.TYPE_FEED) {
            headline.setMaxWidth(ScreenUtil.dpToPx(adView.getContext(), 276.0F));
            type = 2;
        } else {
            headline.setMaxWidth(ScreenUtil.dpToPx(adView.getContext(), 200.0F));
            // Non-feed rows push the header 20dp down; the cast requires cl_head to sit directly
            // inside a ConstraintLayout.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) headerLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(0, ScreenUtil.dpToPx(adView.getContext(), 20.0F), 0, 0);
                headerLayout.setLayoutParams(layoutParams);
            }
        }

        if (adType == NearbyConfig.TYPE_DETAIL) {
            type = 3;
        } else if (adType == NearbyConfig.TYPE_NEARBY) {
            type = 1;
        }

        nativeAdInfo.bindView(adView.getContext(), adView);


        new FeedReporter().reportAdFeedsShow(pos, "suc", type, "", "");
    }

}
