/*
 * Initializes the yolink ad SDK once per factory instance and, when the mediator asks for a
 * loader, returns a fresh yolink loader for the interstitial or native format. Any other network
 * or format yields null.
 */
package com.lanreza.starhalo.feedad.yolink;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.ixnobex.feature.ad.mediator.publish.loader.AdLoader2;
import com.ixnobex.feature.ad.mediator.publish.loader.LoaderFactory;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.ad.yolink.YolinkInterstitialLoader;
import com.lanreza.starhalo.feedad.yolink.nativead.NativeAdAdapter;
import com.elravo.api.AdConfig;
import com.elravo.api.AdSdk;
import com.elravo.api.InitConfig;

public class YolinkAdFactory  implements LoaderFactory {

    /**
     * Compared with the network name in createLoader and returned by YolinkNativeAd.getPlatform,
     * so the two match only while this value is left unchanged.
     */
    public static String networkName = "yolink";

    public YolinkAdFactory(Context context, String admobKey) {
        try {
            InitConfig.Builder builder = new InitConfig.Builder();
            builder.setAppKey("YOUR_APP_KEY");
            SparseArray<String> sparseArray = new SparseArray<>(2);
            // The extra network configs are set only in dev mode; otherwise the builder gets none.
            if (CommonFlags.devMode){
                sparseArray.put(10006, "YOUR_TEST_DEVICE_ID");
                sparseArray.put(10007, "YOUR_TEST_DEVICE_ID");

                builder.setAdnConfigs(sparseArray);
            }

            AdConfig config = AdConfig.newBuilder().build();
            AdSdk.init((Application) context.getApplicationContext(), builder.build(), config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AdLoader2 createLoader(String network, String format) {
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
