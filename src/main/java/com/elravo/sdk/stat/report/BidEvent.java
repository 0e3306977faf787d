/*
 * Reports bidding/ad_bid_result for one adn's bid. It starts from AdEventReporter.buildEvent's adn
 * columns, then adds request_id, priceIndex as price_index, result "1" or "0" from success, and
 * bid_win_sticky_top from adnSettings.hasBid(). Task and settings fields are read when run
 * executes.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.common.event.SessionEvent;

public final class BidEvent implements Runnable {
    final AdnSettings adnSettings;
    final AdTask task;
    final String requestId;
    final int priceIndex;
    final boolean success;

    public BidEvent(AdnSettings adnSettings, AdTask task, String requestId, int priceIndex, boolean success) {
        this.adnSettings = adnSettings;
        this.task = task;
        this.requestId = requestId;
        this.priceIndex = priceIndex;
        this.success = success;
    }

    @Override
    public final void run() {
        SessionEvent event = AdEventReporter.buildEvent("bidding", "ad_bid_result",
                task.slotKey, task.taskId, adnSettings.getPlacementId(), adnSettings.getAdnId(),
                adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);

        event.putParam("request_id", requestId);
        event.putInt("price_index", priceIndex);
        event.putParam("result", success ? "1" : "0");
        // Same key and "1"/"0" form that AdEventReporter.reportBidResult uses for the winning adn.
        event.putParam("bid_win_sticky_top", adnSettings.hasBid() ? "1" : "0");

        task.context.getSlotProvider().report(event);
    }
}
