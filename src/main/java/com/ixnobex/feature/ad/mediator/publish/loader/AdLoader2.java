package com.ixnobex.feature.ad.mediator.publish.loader;

import android.content.Context;

import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo;

import java.util.List;

/**
 * Loads ads of one network and format.
 */
public interface AdLoader2 {

    void load(Context context, AdRequest2 request, Listener listener);

    interface Listener {
        void onError(int code, String message);

        void onLoadedList(List<AdInfo> ads);

        /** The ad was shown. */
        void onLoaded(AdInfo adInfo);

        /** The ad was clicked. */
        void onAdReady(AdInfo adInfo);

        /** The ad was closed. */
        void onLoaded(AdInfo adInfo, boolean isError);
    }
}
