/*
 * Holds one ad's adapter and an AdWrapper built from that adapter's AdProduct. destroy passes
 * straight through to the adapter.
 */
package com.elravo.sdk.business.ad;

import com.elravo.sdk.business.adapter.BaseAdAdapter;

public class AdController {
    protected BaseAdAdapter adapter;
    protected AdWrapper tracker;

    public AdController(BaseAdAdapter baseAdAdapter) {
        adapter = baseAdAdapter;
        this.tracker = new AdWrapper(baseAdAdapter.getAdProduct());
    }

    public BaseAdAdapter getAdapter() {
        return adapter;
    }

    public void destroy() {
        adapter.destroy();
    }

}
