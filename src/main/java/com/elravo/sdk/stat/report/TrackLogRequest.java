/*
 * Reports a trackad event whose action the caller supplies, through the context's slot provider
 * and with no slot key or task id. logtype, t_count and code are always sent. search_id, idea_id,
 * dsp_name, dsp_name_v and clickurl are added only when StringUtil2.isNotEmpty accepts them.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.event.SessionEvent;
import com.elravo.sdk.util2.StringUtil2;

public final class TrackLogRequest implements Runnable {
    final BusinessContext context;
    final String action;
    final String logType;
    final String searchId;
    final String ideaId;
    final String dspName;
    final String dspNameV;
    final String clickUrl;
    final int tCount;
    final String code;

    /**
     * context is the last parameter here but the first in ImpressLogRequest's constructor, so
     * arguments must follow this class's order.
     */
    public TrackLogRequest(String action, String logType, String searchId, String ideaId, String dspName, String dspNameV, String clickUrl, int tCount, String code, BusinessContext context) {
        this.action = action;
        this.logType = logType;
        this.searchId = searchId;
        this.ideaId = ideaId;
        this.dspName = dspName;
        this.dspNameV = dspNameV;
        this.clickUrl = clickUrl;
        this.tCount = tCount;
        this.code = code;
        this.context = context;
    }

    @Override
    public final void run() {
        SessionEvent event = new SessionEvent("trackad", action);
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
        if (StringUtil2.isNotEmpty(dspNameV)) {
            event.putParam("dsp_name_v", dspNameV);
        }
        if (StringUtil2.isNotEmpty(clickUrl)) {
            event.putParam("clickurl", clickUrl);
        }
        event.putInt("t_count", tCount);
        // code is put even when null or empty, unlike ImpressLogRequest, which leaves an empty
        // code out.
        event.putParam("code", code);
        context.getSlotProvider().report(event);
    }
}
