package com.ixnobex.feature.ad.mediator.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The app's container for a native ad; a network's NativeAdInfo binds its views into it.
 */
public class NativeAdView extends LinearLayout {

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
