/*
 * Controller whose show forwards to the adapter, which must be a ShowAdAdapter or the cast throws.
 */
package com.elravo.sdk.business.ad;

import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.adapter.ShowAdAdapter;

public class ShowAdController extends AdController {
    public ShowAdController(BaseAdAdapter baseAdAdapter) {
        super(baseAdAdapter);
    }

    public void show() {
        ((ShowAdAdapter) adapter).show();
    }
}
