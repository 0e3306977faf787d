/*
 * Receives the result of a node fetch for a slot: the loaded adapters, or the error that ended it.
 */
package com.elravo.sdk.business.bidding2;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.context.AdTask;

import java.util.List;

public interface FetchCallback {

    void onFetchSuccess(AdTask slot, List<BaseAdAdapter> list);
    void onFetchFail(AdTask slot, AdError2 error);
}
