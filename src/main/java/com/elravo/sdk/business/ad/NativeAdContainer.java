/*
 * FrameLayout that hosts a native ad's AdChoices view. setNativeAd fetches the view from the
 * adapter and replaces any previous one. It adds the view, using match-parent sizing unless the
 * view already has layout params, and hands it back to the adapter.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.sdk.business.adapter.NativeAdAdapter;

public final class NativeAdContainer extends FrameLayout {
    private View adView;

    public NativeAdContainer(Context context) {
        super(context, null, 0);
    }

    public final void setNativeAd(NativeAdAdapter nativeAdAdapter) {
        View view;
        // A null adapter, or an adapter with no view, leaves the current view in place.
        if (nativeAdAdapter != null && (view = nativeAdAdapter.getAdChoicesView()) != null) {
            if (adView != null) {
                removeAdView();
            }
            adView = view;
            if (adView.getLayoutParams() == null) {
                adView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            }
            addView(adView);
            nativeAdAdapter.setAdChoicesView(adView);
        }
    }

    public final void removeAdView() {
        removeView(adView);
        adView = null;
    }
}
