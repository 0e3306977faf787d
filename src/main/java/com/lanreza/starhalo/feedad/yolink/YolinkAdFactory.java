package com.lanreza.starhalo.feedad.yolink;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.ixnobex.feature.ad.mediator.publish.loader.c;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.ad.yolink.YolinkInterstitialLoader;
import com.lanreza.starhalo.feedad.yolink.nativead.NativeAdAdapter;
import com.elravo.api.b;
import com.elravo.api.g;
import com.elravo.api.h;

public class YolinkAdFactory  implements c {

    public static String networkName = "yolink";

    /**
     * Any SDK setup failure is only printed, so the factory is still built and handed to the
     * mediator.
     */
    public YolinkAdFactory(Context context, String admobKey) {
        try {
            h.a_2 builder = new h.a_2();
            builder.a("YOUR_APP_KEY");
            SparseArray<String> sparseArray = new SparseArray<>(2);
            // The test device entries are registered only in debug builds.
            if (CommonFlags.DEBUG){
                sparseArray.put(10006, "YOUR_TEST_DEVICE_ID");
                sparseArray.put(10007, "YOUR_TEST_DEVICE_ID");

                builder.a(sparseArray);
            }

            b config = b.a().a();
            g.a((Application) context.getApplicationContext(), builder.a(), config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public com.ixnobex.feature.ad.mediator.publish.a.b a(String network, String format) {
        // Loaders exist only for this network and the interstitial and native formats; everything
        // else returns null. YolinkNativeAd.b reports the same name.
        if (networkName.equals(network)) {
            if ("interstitial".equals(format)) {
                return new YolinkInterstitialLoader();
            }
            if ("native".equals(format)) {
                return new NativeAdAdapter();
            }
        }
        return null;
    }
}
