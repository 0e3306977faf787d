/*
 * Reports trackad/web_track_pro through the context's slot provider, with no slot key or task id
 * on the event. logtype, pcs_sce and t_count are always sent. search_id, idea_id, dsp_name,
 * clickurl and code are added only when StringUtil2.isNotEmpty accepts them, so empty values leave
 * their key out instead of sending a blank.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.event.SessionEvent;
import com.elravo.sdk.util2.StringUtil2;

public final class ImpressLogRequest implements Runnable {
    final BusinessContext context;
    final String logType;
    final String searchId;
    final String ideaId;
    final String dspName;
    final String pcsSce;
    final String clickUrl;
    final int tCount;
    final String code;

    public ImpressLogRequest(BusinessContext context, String logType, String searchId, String ideaId, String dspName, String pcsSce, String clickUrl, int tCount, String code) {
        this.context = context;
        this.logType = logType;
        this.searchId = searchId;
        this.ideaId = ideaId;
        this.dspName = dspName;
        this.pcsSce = pcsSce;
        this.clickUrl = clickUrl;
        this.tCount = tCount;
        this.code = code;
    }

    @Override
    public final void run() {
        StatsProvider reporter = context.getSlotProvider();
        SessionEvent event = new SessionEvent("trackad", "web_track_pro");
        event.putParam("logtype", logType);
        if (StringUtil2.isNotEmpty(searchId)) {
            event.putParam("search_id", searchId);
        }
        if (StringUtil2.isNotEmpty(ideaId)) {
            event.putParam("idea_id", ideaId);
        }
        if (StringUtil2.isNotEmpty(dspName)) {
            event.putParam("dsp_name", dspName);
        }
        // pcs_sce is put even when empty or null, unlike the optional keys around it.
        event.putParam("pcs_sce", pcsSce);
        if (StringUtil2.isNotEmpty(clickUrl)) {
            event.putParam("clickurl", clickUrl);
        }
        // t_count goes out as an int, while TrackLogRequest's counterpart does the same and video
        // events send t_count as a string.
        event.putInt("t_count", tCount);
        if (StringUtil2.isNotEmpty(code)) {
            event.putParam("code", code);
        }
        reporter.report(event);
    }
}
