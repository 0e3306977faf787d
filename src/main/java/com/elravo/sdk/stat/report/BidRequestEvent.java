/*
 * Reports bidding/task_bid_request for a task. The only constructor fixes state at 0, so every
 * event sent carries state 0.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class BidRequestEvent implements Runnable {
    final AdTask task;
    final int state;

    public BidRequestEvent(AdTask task) {
        this.task = task;
        this.state = 0;
    }

    @Override
    public final void run() {
        SessionEvent event = new SessionEvent("bidding", "task_bid_request", task.slotKey, task.taskId);
        event.putInt("state", state);
        task.context.getSlotProvider().report(event);
    }
}
