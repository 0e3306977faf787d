/*
 * Reports bidding/fetch_price_req for a task with the request id and priceSeType.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class PriceRequestEvent implements Runnable {
    final AdTask task;
    final String requestId;
    final int priceSeType;

    public PriceRequestEvent(AdTask task, String requestId, int priceSeType) {
        this.task = task;
        this.requestId = requestId;
        this.priceSeType = priceSeType;
    }

    @Override
    public final void run() {
        SessionEvent event = new SessionEvent("bidding", "fetch_price_req", task.slotKey, task.taskId);
        event.putParam("request_id", requestId);
        // price_se_tp is put as a string param here, while PriceResultEvent and
        // AdEventReporter.reportPriceResult put the same key with putInt.
        event.putParam("price_se_tp", String.valueOf(priceSeType));
        task.context.getSlotProvider().report(event);
    }
}
