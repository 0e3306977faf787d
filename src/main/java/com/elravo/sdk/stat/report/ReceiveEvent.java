/*
 * Reports fetchad/ad_receive for one adn. The event is built from adnSettings and the task ids,
 * with up to four timing values and the price.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.common.event.SessionEvent;

public final class ReceiveEvent implements Runnable {
    final AdnSettings adnSettings;
    final AdTask task;
    final long cost;
    final long rlCost;
    final long frsCost;
    final long frrCost;
    final double price;

    public ReceiveEvent(AdnSettings adnSettings, AdTask task, long cost, long rlCost, long frsCost, long frrCost, double price) {
        this.adnSettings = adnSettings;
        this.task = task;
        this.cost = cost;
        this.rlCost = rlCost;
        this.frsCost = frsCost;
        this.frrCost = frrCost;
        this.price = price;
    }

    @Override
    public final void run() {
        SessionEvent event = AdEventReporter.buildEvent("fetchad", "ad_receive",
                task.slotKey, task.taskId, adnSettings.getPlacementId(), adnSettings.getAdnId(),
                adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);

        // Each cost is added only when greater than zero, so 0 or a negative value leaves its key
        // out. For example, cost 350 with rlCost 0 sends cost "350" and no rlcost.
        if (cost > 0) {
            event.putParam("cost", String.valueOf(cost));
        }
        if (rlCost > 0) {
            event.putParam("rlcost", String.valueOf(rlCost));
        }
        if (frsCost > 0) {
            event.putParam("frscost", String.valueOf(frsCost));
        }
        if (frrCost > 0) {
            event.putParam("frrcost", String.valueOf(frrCost));
        }

        // price is always sent, in Double.toString form, so 0.0 becomes "0.0".
        event.putParam("price", String.valueOf(price));
        task.context.getSlotProvider().report(event);
    }
}
