/*
 * Adapter over an AdLifecycle that adds only destroy forwarding; readiness still comes from the
 * product flag via BaseAdAdapter.isReady.
 */
package com.elravo.sdk.business.adapter;

import com.elravo.sdk.business.adcore.AdLifecycle;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.context.AdTask;

public class SimpleAdAdapter extends BaseAdAdapter {
    protected AdLifecycle adapter;

    public SimpleAdAdapter(AdProduct adProduct, AdLifecycle adLifecycle, AdTask adTask) {
        super(adProduct, adTask);
        adapter = adLifecycle;
    }

    @Override
    public final void destroy() {
        adapter.destroy();
    }

}
