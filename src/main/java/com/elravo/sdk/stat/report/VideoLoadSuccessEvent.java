/*
 * Reports video/vi_load with state always "1", built from an adapter's product, and adds both dsp
 * names, url, net_t, t_count, cost and size. AdEventReporter.reportVideoLoad sends the same action
 * with state "0", built from AdnSettings and the task ids. adapter must be non-null, and the task
 * only supplies the slot provider.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.SessionEvent;

public final class VideoLoadSuccessEvent implements Runnable {
    final BaseAdAdapter adapter;
    final String dspName;
    final String dspNameV;
    final String url;
    final String netType;
    final int tCount;
    final long cost;
    final long size;
    final AdTask task;

    public VideoLoadSuccessEvent(BaseAdAdapter adapter, String dspName, String dspNameV, String url, String netType, int tCount, long cost, long size, AdTask task) {
        this.adapter = adapter;
        this.dspName = dspName;
        this.dspNameV = dspNameV;
        this.url = url;
        this.netType = netType;
        this.tCount = tCount;
        this.cost = cost;
        this.size = size;
        this.task = task;
    }

    @Override
    public final void run() {
        AdProduct adProduct = adapter.getAdProduct();
        Object bidType = adProduct.extras.get(1007, null);
        // The product's label and source name fill the event's two id positions, and a missing or
        // non-Integer bid type extra gives adn_bid_type -1.
        SessionEvent event = AdEventReporter.buildEvent("video", "vi_load",
                adProduct.getLabel(), adProduct.getSourceName(), adProduct.getPlacementId(),
                adProduct.getAdnId(), adProduct.getAdnNodeType(), adProduct.getPriority(),
                bidType instanceof Integer ? ((Integer) bidType).intValue() : -1, adProduct.getAdType());

        event.putParam("search_id", adProduct.getSearchId());
        event.putParam("idea_id", adProduct.getIdeaId());
        event.putParam("state", "1");
        event.putParam("dsp_name", dspName);
        event.putParam("dsp_name_v", dspNameV);
        event.putParam("url", url);
        event.putParam("net_t", netType);
        event.putParam("t_count", String.valueOf(tCount));
        // cost and size are longs converted to decimal strings, so cost 420 is sent as "420".
        event.putParam("cost", String.valueOf(cost));
        event.putParam("size", String.valueOf(size));

        task.context.getSlotProvider().report(event);
    }
}
