package com.ixnobex.feature.ad.mediator.publish.adinfo;

import android.content.Context;

/**
 * A full-screen ad (interstitial) that shows itself from a context.
 */
public interface ContextualAdInfo extends AdInfo {

    void init(Context context);
}
