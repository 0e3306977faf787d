/*
 * Reports video/ad_event for an adapter's ad, adding the caller's eventId as event_id after the
 * product's adn columns and its search and idea ids. adapter must be non-null, and the task only
 * supplies the slot provider.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class ReportTask implements Runnable {
    final BaseAdAdapter adapter;
    final int eventId;
    final Object exInfo;
    final AdTask task;

    public ReportTask(BaseAdAdapter adapter, int eventId, Object exInfo, AdTask task) {
        this.adapter = adapter;
        this.eventId = eventId;
        this.exInfo = exInfo;
        this.task = task;
    }

    @Override
    public final void run() {
        AdProduct adProduct = adapter.getAdProduct();
        Object bidType = adProduct.extras.get(1007, null);
        SessionEvent event = AdEventReporter.buildEvent("video", "ad_event",
                adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

        event.putParam("search_id", adProduct.getSearchId());
        event.putParam("idea_id", adProduct.getIdeaId());
        event.putInt("event_id", eventId);
        // ex_info is exInfo.toString() and is left out when exInfo is null, so its format depends
        // on the object's class; an Integer 3 gives "3".
        if (exInfo != null) {
            event.putParam("ex_info", exInfo.toString());
        }
        task.context.getSlotProvider().report(event);
    }
}
