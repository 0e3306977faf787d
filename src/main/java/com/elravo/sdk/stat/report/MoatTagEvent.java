/*
 * Reports fetchad/moat_tag for an adapter's ad. It sends the product's adn columns, search and
 * idea ids, fr, state and is_video as "1" or "0". adapter must be non-null, and the task only
 * supplies the slot provider.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class MoatTagEvent implements Runnable {
    final BaseAdAdapter adapter;
    final int fr;
    final String state;
    final boolean isVideo;
    final AdTask task;

    public MoatTagEvent(BaseAdAdapter adapter, String state, boolean isVideo, AdTask task) {
        this.adapter = adapter;
        // Always 0 from this constructor, so every event sends fr "0".
        this.fr = 0;
        this.state = state;
        this.isVideo = isVideo;
        this.task = task;
    }

    @Override
    public final void run() {
        AdProduct adProduct = adapter.getAdProduct();
        Object bidType = adProduct.extras.get(1007, null);
        SessionEvent event = AdEventReporter.buildEvent("fetchad", "moat_tag",
                adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

        event.putParam("search_id", adProduct.getSearchId());
        event.putParam("idea_id", adProduct.getIdeaId());
        event.putParam("fr", String.valueOf(fr));
        // String.valueOf returns state unchanged, or "null" when it is null.
        event.putParam("state", String.valueOf(state));
        event.putParam("is_video", isVideo ? "1" : "0");
        task.context.getSlotProvider().report(event);
    }
}
