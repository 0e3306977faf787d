/*
 * Reports a loadad event whose action depends on task.loadType, read when run executes: 1 sends
 * ad_get and 2 sends ad_preload.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class LoadEvent implements Runnable {
    final AdTask task;

    public LoadEvent(AdTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        String action;
        // Only load types 1 and 2 are reported.
        switch (task.loadType) {
            case 1:
                action = "ad_get";
                break;
            case 2:
                action = "ad_preload";
                break;
            default:
                return;
        }

        SessionEvent event = new SessionEvent("loadad", action, task.slotKey, task.taskId);
        // load_type repeats the value that chose the action, so here it is always 1 or 2.
        event.putInt("load_type", task.loadType);
        task.context.getSlotProvider().report(event);
    }
}
