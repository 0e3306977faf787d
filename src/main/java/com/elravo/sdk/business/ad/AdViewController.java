/*
 * Binds a native ad's views and reports its first on-screen appearance. bindAdView registers the
 * views with the adapter, then starts a ViewVisibilityChecker on the ad view. The first visible
 * callback calls adapter.onAdShow. stopVisibilityCheck cancels polling and unregisters the views;
 * it runs before every bind and on destroy.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.adapter.NativeAdAdapter;

public class AdViewController extends AdController {
    private View container;
    protected Context context;
    private ViewVisibilityChecker visibilityChecker;
    /**
     * Set when the first show is reported and never reset, so rebinding later does not report
     * another show.
     */
    private boolean attached;

    public AdViewController(Context context, BaseAdAdapter baseAdAdapter) {
        super(baseAdAdapter);
        this.context = context;
    }

    public void bindAdView(NativeAdView2 nativeAdView, View... viewArr) {
        stopVisibilityCheck();
        if (nativeAdView == null) {
            return;
        }
        // A null view aborts the bind after the earlier check was already stopped, leaving nothing
        // registered or polled.
        for (View view : viewArr) {
            if (view == null) {
                return;
            }
        }
        ViewGroup adContainer = nativeAdView.getAdContainer();
        ((NativeAdAdapter) adapter).registerViews(adContainer, viewArr);
        startVisibilityCheck(nativeAdView);
    }

    private void startVisibilityCheck(ViewGroup viewGroup) {
        container = viewGroup;
        visibilityChecker = new ViewVisibilityChecker(context, viewGroup, new ViewVisibilityChecker.VisibilityCallback() {
            public final void onVisible() {
                if (!attached) {
                    adapter.onAdShow();
                    AdViewController.this.attached = true;
                }
            }
        });
        visibilityChecker.cancelPolling();
        visibilityChecker.pollTask = visibilityChecker.new VisibilityPoller();
        visibilityChecker.handler.post(visibilityChecker.pollTask);
    }

    protected void stopVisibilityCheck() {
        if (container != null) {
            container = null;
            if (visibilityChecker != null) {
                visibilityChecker.cancelPolling();
            }
            visibilityChecker = null;
            ((NativeAdAdapter) adapter).unregisterView();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        stopVisibilityCheck();
    }
}
