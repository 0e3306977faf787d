/*
 * Reports cache/cache_fetch for a task, sending result "1" when the flag given at construction is
 * true and "0" otherwise, through the task's slot provider.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class CacheFetchEvent implements Runnable {
    final AdTask task;
    final boolean result;

    public CacheFetchEvent(AdTask task, boolean result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        SessionEvent event = new SessionEvent("cache", "cache_fetch", task.slotKey, task.taskId);
        event.putParam("result", result ? "1" : "0");
        task.context.getSlotProvider().report(event);
    }
}
