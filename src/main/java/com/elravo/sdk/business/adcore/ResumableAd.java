/*
 * Base for ads whose subclass calls buildProduct once loaded. It wraps a fresh product in a
 * ReadyAdAdapter, appends it to the list and runs onAdReceive so the load callback fires.
 * Subclasses supply show, readiness, pause, resume and destroy.
 */
package com.elravo.sdk.business.adcore;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adapter.ReadyAdAdapter;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;

public abstract class ResumableAd extends BaseAd {
    protected ResumableAd(AdnSettings adnInfo, AdTask slotInfo) {
        super(adnInfo, slotInfo);
    }

    public final void buildProduct() {
        AdProduct adProduct = createBaseAdnProduct();
        adAdapter = new ReadyAdAdapter(adProduct, this, slotInfo);
        adAdapterList.add(adAdapter);
        // Runs after the add, so onAdReceive's empty-list check passes. After a load timeout it
        // does nothing, but the adapter stays in the list.
        onAdReceive();
    }

    public abstract void show();

    public abstract boolean isReadyForShow();

    public abstract void destroy();

    public abstract void resume();

    public abstract void pause();
}
