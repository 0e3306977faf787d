/* Stand-in for the Facebook Audience Network SDK (not served by a registry): the members the ad adapters call. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner view: once loaded it shows the plain ad's text; a tap reports a click. */
public class AdView extends FrameLayout implements Ad {
    private final PlainAd ad;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        ad = new PlainAd(placementId) {
            @Override
            AdListener listener() {
                return listener == null ? null : new Loaded();
            }
        };
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && ad.isAdLoaded()) {
                    listener.onAdClicked(AdView.this);
                }
            }
        });
    }

    /** Fills the view, then passes the result on as this view's. */
    private final class Loaded implements AdListener {
        @Override
        public void onError(Ad a, AdError adError) {
            listener.onError(AdView.this, adError);
        }

        @Override
        public void onAdLoaded(Ad a) {
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Ad: " + ad.getPlacementId());
            addView(text);
            listener.onAdLoaded(AdView.this);
            listener.onLoggingImpression(AdView.this);
        }

        @Override
        public void onAdClicked(Ad a) {
        }

        @Override
        public void onLoggingImpression(Ad a) {
        }
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void disableAutoRefresh() {
    }

    public void loadAd() {
        ad.startLoad();
    }

    public void loadAdFromBid(String bidPayload) {
        ad.startLoad();
    }

    @Override
    public String getPlacementId() {
        return ad.getPlacementId();
    }

    @Override
    public void destroy() {
        ad.destroy();
        removeAllViews();
    }
}
