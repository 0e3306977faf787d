/*
 * Base for ads shown on request. When the subclass's load completes, buildProduct wraps a fresh
 * product in a ShowAdAdapter, appends it to the list and runs onAdReceive to post the load
 * callback. Subclasses supply readiness, show and destroy.
 */
package com.elravo.sdk.business.adcore;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adapter.ShowAdAdapter;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;

public abstract class ShowableAd extends BaseAd {

    protected ShowableAd(AdnSettings adnInfo, AdTask slotInfo) {
        super(adnInfo, slotInfo);
    }

    public final void buildProduct() {
        AdProduct adProduct = createBaseAdnProduct();
        adAdapter = new ShowAdAdapter(adProduct, this, slotInfo);
        adAdapterList.add(adAdapter);
        // Runs after the add, so onAdReceive's empty-list check passes. After a load timeout it
        // does nothing, but the adapter stays in the list.
        onAdReceive();
    }

    /**
     * @return boolean Ready for show
     */
    public abstract boolean isReadyForShow();

    /**
     * @function Show Ad
     */
    public abstract void show();

    public abstract void destroy();

}
