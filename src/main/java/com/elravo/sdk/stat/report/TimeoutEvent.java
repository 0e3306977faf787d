/*
 * Reports fetchad/ad_send for one adn. The event is built from adnSettings and the task ids, with
 * up to three timing values.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.common.event.SessionEvent;

public final class TimeoutEvent implements Runnable {
    final AdnSettings adnSettings;
    final AdTask task;
    final long slCost;
    final long frsCost;
    final long frrCost;

    public TimeoutEvent(AdnSettings adnSettings, AdTask task, long slCost, long frsCost, long frrCost) {
        this.adnSettings = adnSettings;
        this.task = task;
        this.slCost = slCost;
        this.frsCost = frsCost;
        this.frrCost = frrCost;
    }

    @Override
    public final void run() {
        SessionEvent event = AdEventReporter.buildEvent("fetchad", "ad_send",
                task.slotKey, task.taskId, adnSettings.getPlacementId(), adnSettings.getAdnId(),
                adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);

        // Each timing is added only when above zero. For example, slCost 0, frsCost 40 and frrCost
        // 90 send only frscost "40" and frrcost "90".
        if (slCost > 0) {
            event.putParam("slcost", String.valueOf(slCost));
        }
        if (frsCost > 0) {
            event.putParam("frscost", String.valueOf(frsCost));
        }
        if (frrCost > 0) {
            event.putParam("frrcost", String.valueOf(frrCost));
        }

        task.context.getSlotProvider().report(event);
    }
}
