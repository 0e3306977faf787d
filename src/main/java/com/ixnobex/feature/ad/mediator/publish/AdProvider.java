package com.ixnobex.feature.ad.mediator.publish;

import android.content.Context;

/**
 * The mediator service: configured once, then creates an ad source per placement id.
 */
public interface AdProvider {

    void setConfig(AdLoaderConfig config);

    AdSource createSource(Context context, String placementId);
}
