package com.lanreza.starhalo.feedad.yolink.nativead;

import android.app.Activity;
import android.content.Context;

import com.lanreza.starhalo.utils.LogUtils;
import com.elravo.api.d;

import java.util.ArrayList;
import java.util.List;

/**
 * NativeAd的Adapter类
 */

public class NativeAdAdapter implements com.ixnobex.feature.ad.mediator.publish.a.b {
    private static String TAG = "YolinkNativeAdAdapter";

    /**
     * Each load uses a new request object, so loadedAd belongs to that one load.
     */
    @Override
    public void a(Context context, com.ixnobex.feature.ad.mediator.publish.a.a_2 adRequest, com.ixnobex.feature.ad.mediator.publish.a.b.a_2 listener) {
        NativeAdRequest adRequest2 = new NativeAdRequest();
        adRequest2.requestAd(context, adRequest, listener);
    }

    class NativeAdRequest {
        private YolinkNativeAd loadedAd;

        public NativeAdRequest() {
        }

        public void requestAd(Context context, final com.ixnobex.feature.ad.mediator.publish.a.a_2 adRequest, final com.ixnobex.feature.ad.mediator.publish.a.b.a_2 listener) {
            // The context must be an Activity; any other Context fails this cast.
            d.a((Activity) context, adRequest.a(), new d.a_2() {
                @Override
                public void a(com.elravo.api.a_2 adError2) {
                    LogUtils.info(TAG, "yolinkS error code :" + adError2.a() + " message :" + adError2.c());
                    if (listener != null) {
                        listener.a(adError2.a(), adError2.c());
                    }
                }

                @Override
                public void a(d nativeAd) {
                    LogUtils.info(TAG, "yolinkS getSuccess ");
                    // A success callback with no ad is turned into error 303.
                    if (nativeAd == null) {
                        if (listener != null) {
                            listener.a(303, "ad is null");
                        }
                        return;
                    }
                    // loadedAd is set only when a listener exists. Later callbacks pass loadedAd,
                    // which is still null if they arrive before a successful load.
                    if (listener != null) {
                        loadedAd = new YolinkNativeAd(nativeAd, listener);
                        List list = new ArrayList();
                        list.add(loadedAd);
                        listener.a(list);
                    }
                }

                // This callback is ignored.
                @Override
                public void a(d nativeAd, int i, Object o) {

                }

                @Override
                public void b(d nativeAd) {
                    LogUtils.info(TAG, "yolinkS onAdShowed ");
                    if (listener != null) {
                        listener.a(loadedAd);
                    }
                }

                @Override
                public void c(d nativeAd) {
                    if (listener != null) {
                        listener.a(loadedAd, false);
                    }
                }

                @Override
                public void d(d nativeAd) {
                    if (listener != null) {
                        listener.b(loadedAd);
                    }
                }
            });
        }
    }
}
