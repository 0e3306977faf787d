/*
 * FrameLayout slot for a native ad's media view. setNativeAd swaps in the adapter's media view
 * with the given layout params, or match-parent ones, and passes it to setMediaView. destroy has
 * the owning adapter destroy the view before removing it. destroy is protected, so only this
 * package and subclasses can release the view.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.sdk.business.adapter.NativeAdAdapter;

public class NativeMediaView extends FrameLayout {
    private View mLastRealMediaView;
    private NativeAdAdapter mNativeAdapter;

    public NativeMediaView(Context context) {
        this(context, null);
    }

    public NativeMediaView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NativeMediaView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * A null adapter or null media view is a no-op. An earlier view is destroyed through its own
     * adapter before the new one replaces it.
     */
    protected void setNativeAd(NativeAdAdapter nativeAdAdapter, ViewGroup.LayoutParams layoutParams) {
        if (nativeAdAdapter != null) {
            View mediaView = nativeAdAdapter.getMediaView();
            if (mediaView != null) {
                if (mLastRealMediaView != null) {
                    destroy();
                }
                mLastRealMediaView = mediaView;
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(-1, -1);
                }
                mLastRealMediaView.setLayoutParams(layoutParams);
                addView(mLastRealMediaView);
                mNativeAdapter = nativeAdAdapter;
                mNativeAdapter.setMediaView(mLastRealMediaView);
            }
        }
    }

    public View getCurrentView(){
        return mLastRealMediaView;
    }

    /**
     * Acts only when both an adapter and a view are stored; a second call does nothing.
     */
    protected void destroy() {
        if (mNativeAdapter != null && mLastRealMediaView != null) {
            mNativeAdapter.destroyMediaView(mLastRealMediaView);
            mNativeAdapter = null;
            removeView(mLastRealMediaView);
            mLastRealMediaView = null;
        }
    }

}
