/*
 * Adapter over a ResumableAd that always reports ready, ignoring the product's ready flag, and
 * passes destroy through to the wrapped ad.
 */
package com.elravo.sdk.business.adapter;

import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.context.AdTask;

public final class ReadyAdAdapter extends BaseAdAdapter {
    protected ResumableAd adapter;

    public ReadyAdAdapter(AdProduct adProduct, ResumableAd resumableAd, AdTask adTask) {
        super(adProduct, adTask);
        adapter = resumableAd;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void destroy() {
        adapter.destroy();
    }

}
