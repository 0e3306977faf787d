/* Stand-in for the StartApp SDK (not served by a registry): the members the ad adapters call. */
package com.startapp.android.publish.ads.banner.bannerstandard;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.common.model.AdPreferences;

/** A banner view: a load with an ad tag fills it with the plain ad's text; a tap reports a click. */
public class BannerStandard extends FrameLayout {
    private final AdPreferences preferences;
    private final BannerListener listener;

    public BannerStandard(Activity activity, AdPreferences preferences, BannerListener listener) {
        super(activity);
        this.preferences = preferences;
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(300, 50);
    }

    public void loadAd(final int width, final int height) {
        post(new Runnable() {
            @Override
            public void run() {
                String tag = preferences.getAdTag();
                if (tag == null || tag.isEmpty()) {
                    listener.onFailedToReceiveAd(BannerStandard.this);
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad: " + tag);
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(BannerStandard.this);
                    }
                });
                listener.onReceiveAd(BannerStandard.this);
            }
        });
    }
}
