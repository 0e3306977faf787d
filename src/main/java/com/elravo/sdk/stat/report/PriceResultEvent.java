/*
 * Reports bidding/fetch_price_res for the request named by requestId, with price_se_tp, then
 * either the cost or the error code, and an optional search id.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;
import com.elravo.sdk.util2.StringUtil2;

public final class PriceResultEvent implements Runnable {
    final AdTask task;
    final String requestId;
    final int priceSeType;
    final int resultType;
    final long cost;
    final int errorCode;
    final String searchId;

    public PriceResultEvent(AdTask task, String requestId, int priceSeType, int resultType, long cost, int errorCode, String searchId) {
        this.task = task;
        this.requestId = requestId;
        this.priceSeType = priceSeType;
        this.resultType = resultType;
        this.cost = cost;
        this.errorCode = errorCode;
        this.searchId = searchId;
    }

    @Override
    public final void run() {
        SessionEvent event = new SessionEvent("bidding", "fetch_price_res", task.slotKey, task.taskId);
        event.putParam("request_id", requestId);
        event.putInt("price_se_tp", priceSeType);
        // resultType 1 is the only value that sends price_re_cost; any other value sends
        // error_code instead. For example, resultType 0 with errorCode 5 gives error_code 5 and no
        // cost.
        if (resultType == 1) {
            event.putLong("price_re_cost", cost);
        } else {
            event.putInt("error_code", errorCode);
        }
        // search_id is left out when StringUtil2.isNotEmpty rejects it.
        if (StringUtil2.isNotEmpty(searchId)) {
            event.putParam("search_id", searchId);
        }
        task.context.getSlotProvider().report(event);
    }
}
