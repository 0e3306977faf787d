/*
 * Adapter over a ShowableAd. show and destroy pass straight to it, and ShowAdController reaches
 * show through a cast.
 */
package com.elravo.sdk.business.adapter;

import com.elravo.sdk.business.adcore.ShowableAd;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.context.AdTask;

public final class ShowAdAdapter extends BaseAdAdapter {
    protected ShowableAd adapter;

    public ShowAdAdapter(AdProduct adProduct, ShowableAd showableAd, AdTask adTask) {
        super(adProduct, adTask);
        adapter = showableAd;
    }

    @Override
    public final void destroy() {
        adapter.destroy();
    }

    public final void show() {
        adapter.show();
    }

}
