/*
 * Reports video/vi_lo_fail from adnSettings and the task ids, adding reason and errorCode as
 * decimal strings, so reason 2 becomes "2". VideoLoadFailEvent sends the same action with url,
 * net_t, t_count, cost, e_code and size instead.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.common.event.SessionEvent;

public final class VideoLoadErrorEvent implements Runnable {
    final AdnSettings adnSettings;
    final AdTask task;
    final int reason;
    final int errorCode;

    public VideoLoadErrorEvent(AdnSettings adnSettings, AdTask task, int reason, int errorCode) {
        this.adnSettings = adnSettings;
        this.task = task;
        this.reason = reason;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        SessionEvent event = AdEventReporter.buildEvent("video", "vi_lo_fail",
                task.slotKey, task.taskId, adnSettings.getPlacementId(), adnSettings.getAdnId(),
                adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);

        event.putParam("reason", String.valueOf(reason));
        event.putParam("e_code", String.valueOf(errorCode));

        task.context.getSlotProvider().report(event);
    }
}
