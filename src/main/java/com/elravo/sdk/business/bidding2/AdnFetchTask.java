/*
 * Runs one waterfall node's fetch. Subclasses implement fetch() to start ad loads, and the loaders
 * report back through the two LoadCallback methods here. Those methods forward the outcome to the
 * FetchCallback given at construction: the loaded adapter list on success, or the slot and error
 * on failure.
 */
package com.elravo.sdk.business.bidding2;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;

import java.util.List;

public abstract class AdnFetchTask implements LoadCallback {

    /**
     * Order key for sorting nodes in the waterfall; ParallelFetchTask always passes -1.
     */
    protected int priority;
    protected AdTask slot;
    protected FetchCallback callback;
    protected List<AdnSettings> ads;

    protected AdnFetchTask(int priority, AdTask slot, FetchCallback callback, List<AdnSettings> ads) {
        this.priority = priority;
        this.slot = slot;
        this.callback = callback;
        this.ads = ads;
    }

    public abstract void fetch();

    public final int getPriority() {
        return priority;
    }

    @Override
    public final void onLoadSuccess(AdTask slot, PriceAd priceAd, List<BaseAdAdapter> list) {
        String[] logParams = {"load ad success", "adn name:" + priceAd.getAdnInfo().getAdnName()};
        callback.onFetchSuccess(slot, list);
    }

    @Override
    public final void onLoadFail(AdTask slot, PriceAd priceAd, AdError2 error) {
        // A null error is replaced with ADAPTER_ERROR so the log fields below can read its codes.
        AdError2 error2 = error == null ? AdError2.ADAPTER_ERROR : error;
        // priceAd is null when a fetch task reports its own failure, as on a failed bid or when an
        // adapter could not be created.
        if (priceAd != null) {
            String[] logParams = {"load ad fail", "adn name:" + priceAd.getAdnInfo().getAdnName(), "error code:" + error2.getErrorCode(),
                    "sub error code:" + error2.getSubCode(), "error message:" + error2.getErrorMessage()};
        } else {
            String[] logParams = {"load ad fail adn null", "error code:" + error2.getErrorCode(), "sub error code:" + error2.getSubCode(),
                    "error message:" + error2.getErrorMessage()};
        }
        callback.onFetchFail(slot, error);
    }
}
