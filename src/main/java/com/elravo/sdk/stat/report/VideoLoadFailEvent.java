/*
 * Reports video/vi_lo_fail from adnSettings and the task ids, with url, net_t, t_count, cost,
 * e_code and size.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.common.event.SessionEvent;

public final class VideoLoadFailEvent implements Runnable {
    final AdnSettings adnSettings;
    final AdTask task;
    final String url;
    final String netType;
    final int tCount;
    final long cost;
    final String errorCode;
    final long size;

    public VideoLoadFailEvent(AdnSettings adnSettings, AdTask task, String url, String netType, int tCount, long cost, String errorCode, long size) {
        this.adnSettings = adnSettings;
        this.task = task;
        this.url = url;
        this.netType = netType;
        this.tCount = tCount;
        this.cost = cost;
        this.errorCode = errorCode;
        this.size = size;
    }

    @Override
    public final void run() {
        SessionEvent event = AdEventReporter.buildEvent("video", "vi_lo_fail",
                task.slotKey, task.taskId, adnSettings.getPlacementId(), adnSettings.getAdnId(),
                adnSettings.adnStatus, adnSettings.adnIndex, adnSettings.getAdnBidType(), adnSettings.placementType);

        event.putParam("url", url);
        event.putParam("net_t", netType);
        // Numeric values become decimal strings, so tCount 2 and size 1048576 send "2" and
        // "1048576"; url, netType and errorCode are put as given.
        event.putParam("t_count", String.valueOf(tCount));
        event.putParam("cost", String.valueOf(cost));
        event.putParam("e_code", errorCode);
        event.putParam("size", String.valueOf(size));

        task.context.getSlotProvider().report(event);
    }
}
