package com.elravo.adn.admob;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adcore.NativeAd2;
import com.elravo.sdk.business.adapter.NativeAdAdapter;
import com.elravo.sdk.business.context.AdTask;

/**
 * Native adapter whose container is an app-install or a content ad view, by the product's ad type (401 = 1: app install).
 */
public class AdmobAdContainerAdn extends NativeAdAdapter {

    private static final String TAG = "a";

    public AdmobAdContainerAdn(AdProduct adProduct, NativeAd2 ad2, AdTask adTask) {
        super(adProduct, ad2, adTask);
    }

    @Override
    public final ViewGroup getAdContainer() {
        return nativeAd.getAdContainer(getAdProduct().isSuccessful());
    }

    @Override
    public final boolean hideContainer(ViewGroup container) {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
