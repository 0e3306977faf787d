/*
 * Reports fetchad/ad_fetch for a task with only its slot key and id, read when run executes, and
 * no extra params.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class FetchEvent implements Runnable {
    final AdTask task;

    public FetchEvent(AdTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        SessionEvent event = new SessionEvent("fetchad", "ad_fetch", task.slotKey, task.taskId);
        task.context.getSlotProvider().report(event);
    }
}
