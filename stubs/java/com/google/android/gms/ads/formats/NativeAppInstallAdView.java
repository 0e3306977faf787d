/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the members the ad adapters call. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setPriceView(View view) {
        asset(view);
    }

    public void setIconView(View view) {
        asset(view);
    }

    public void setStarRatingView(View view) {
        asset(view);
    }

    public void setStoreView(View view) {
        asset(view);
    }
}
