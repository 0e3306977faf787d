package com.ixnobex.feature.ad.mediator.publish;

import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo;

/**
 * Ads of one placement. setListener starts a load; getAdInfo hands out the loaded ads one by one.
 */
public interface AdSource {

    void setListener(Listener listener);

    AdInfo getAdInfo();

    interface Listener {
        /** Ads were loaded and can be taken with getAdInfo. */
        void onStart();

        void onError(int code, String message);

        /** An ad was clicked. */
        void onLoaded(AdInfo adInfo);

        /** An ad was closed. */
        void onLoaded(AdInfo adInfo, boolean isError);
    }
}
