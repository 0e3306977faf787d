/*
 * Reports video/v_load for an adapter's ad. It sends the product's adn columns, search and idea
 * ids, state as a decimal string, both dsp names, and fr as "1" or "0". adapter must be non-null,
 * and the task only supplies the slot provider.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class VideoLoadEvent implements Runnable {
    final BaseAdAdapter adapter;
    final int state;
    final String dspName;
    final String dspNameV;
    final boolean fr;
    final AdTask task;

    public VideoLoadEvent(BaseAdAdapter adapter, int state, String dspName, String dspNameV, boolean fr, AdTask task) {
        this.adapter = adapter;
        this.state = state;
        this.dspName = dspName;
        this.dspNameV = dspNameV;
        this.fr = fr;
        this.task = task;
    }

    @Override
    public final void run() {
        AdProduct adProduct = adapter.getAdProduct();
        Object bidType = adProduct.extras.get(1007, null);
        // The event's two id positions come from the product's label and source name, not from the
        // task.
        SessionEvent event = AdEventReporter.buildEvent("video", "v_load",
                adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

        event.putParam("search_id", adProduct.getSearchId());
        event.putParam("idea_id", adProduct.getIdeaId());
        // state is an int converted to its decimal form, so 3 is sent as "3".
        event.putParam("state", String.valueOf(state));
        event.putParam("dsp_name", dspName);
        event.putParam("dsp_name_v", dspNameV);
        event.putParam("fr", fr ? "1" : "0");
        task.context.getSlotProvider().report(event);
    }
}
