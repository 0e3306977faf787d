/*
 * Receives the outcome of loading one priced ad: its adapters on success, or an error together
 * with the ad, which callers may pass as null.
 */
package com.elravo.sdk.business.bidding2;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.context.AdTask;

import java.util.List;

public interface LoadCallback {

    void onLoadSuccess(AdTask slot, PriceAd priceAd, List<BaseAdAdapter> list);
    void onLoadFail(AdTask slot, PriceAd priceAd, AdError2 error);
}
