/*
 * Adapts a video ad's AdLifecycle to the SDK's SimpleAdAdapter. After the base onAdShow()
 * handling, it also calls showFromSdk() on the inherited adapter.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adcore.AdLifecycle;
import com.elravo.sdk.business.adapter.SimpleAdAdapter;
import com.elravo.sdk.business.context.AdTask;

public class UcVideoAd extends SimpleAdAdapter {

    private static final String TAG = "";

    public UcVideoAd(final AdProduct pA, final AdLifecycle pM, final AdTask holder) {
        super(pA, pM, holder);
    }

    @Override
    public final void onAdShow() {
        super.onAdShow();
        adapter.showFromSdk();
    }

}
