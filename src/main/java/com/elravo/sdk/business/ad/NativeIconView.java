/*
 * FrameLayout slot for a native ad's icon view. setNativeAd takes the icon from the adapter,
 * releases any earlier one, adds the new one and registers it through setAdIconView. destroy has
 * the remembered adapter destroy the icon, removes it, and clears both references, so a later
 * setNativeAd starts clean.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.sdk.business.adapter.NativeAdAdapter;

public class NativeIconView extends FrameLayout {
    private NativeAdAdapter mNativeAdapter;
    private View mLastRealIconView;

    public NativeIconView(Context context) {
        this(context, null);
    }

    public NativeIconView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NativeIconView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setDefaultBackGround(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    /**
     * A null adapter or a missing icon leaves the current icon untouched. When replacing, the old
     * icon is destroyed through its own adapter before the new adapter is stored.
     */
    protected void setNativeAd(NativeAdAdapter nativeAdAdapter, ViewGroup.LayoutParams layoutParams) {
        if (nativeAdAdapter == null) {
            return;
        }
        View adIconView = nativeAdAdapter.getAdIconView();
        if (adIconView == null) {
            return;
        }
        if (mLastRealIconView != null) {
            destroy();
        }
        mLastRealIconView = adIconView;
        // Supplied layout params always override the icon view's own; without any, the icon fills
        // the slot.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(-1, -1);
        }
        mLastRealIconView.setLayoutParams(layoutParams);
        addView(mLastRealIconView);
        this.mNativeAdapter = nativeAdAdapter;
        this.mNativeAdapter.setAdIconView(mLastRealIconView);
    }

    public View getCurrentView(){
        return mLastRealIconView;
    }

    public void destroy() {
        // Does nothing unless both an adapter and an icon are stored, so repeated calls are
        // harmless.
        if (mNativeAdapter != null && mLastRealIconView != null) {
            mNativeAdapter.destroyAdIconView(mLastRealIconView);
            removeView(mLastRealIconView);
            mNativeAdapter = null;
            mLastRealIconView = null;
        }
    }

}
