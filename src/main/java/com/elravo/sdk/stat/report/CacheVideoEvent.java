/*
 * Reports video/cache_video for an adapter's ad. It sends the product's adn columns via
 * AdEventReporter.buildEvent, its search and idea ids, both dsp names and a state string. adapter
 * must be non-null. The event's id positions come from the product's label and source name, and
 * the task is used only to reach the slot provider.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class CacheVideoEvent implements Runnable {
    final BaseAdAdapter adapter;
    final String dspName;
    final String dspNameV;
    final String state;
    final AdTask task;

    public CacheVideoEvent(BaseAdAdapter adapter, String dspName, String dspNameV, String state, AdTask task) {
        this.adapter = adapter;
        this.dspName = dspName;
        this.dspNameV = dspNameV;
        this.state = state;
        this.task = task;
    }

    @Override
    public final void run() {
        AdProduct adProduct = adapter.getAdProduct();
        Object bidType = adProduct.extras.get(1007, null);
        SessionEvent event = AdEventReporter.buildEvent("video", "cache_video",
                adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

        event.putParam("search_id", adProduct.getSearchId());
        event.putParam("idea_id", adProduct.getIdeaId());
        event.putParam("dsp_name", dspName);
        event.putParam("dsp_name_v", dspNameV);
        // String.valueOf on a String returns it unchanged, or "null" when state is null.
        event.putParam("state", String.valueOf(state));
        task.context.getSlotProvider().report(event);
    }
}
