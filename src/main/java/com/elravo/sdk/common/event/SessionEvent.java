/*
 * Event with log type ev; the four-argument form also adds pub and session_id, each only when
 * non-blank.
 */
package com.elravo.sdk.common.event;

/**
 * sessionId事件
 *
 */
public final class SessionEvent extends BaseEvent {

    public SessionEvent(String evCt, String evAc, String pubinfo, String sessionId){
        this(evCt, evAc);
        super.putParam("pub", pubinfo);
        super.putParam("session_id",sessionId);
    }

    public SessionEvent(String evCt, String evAc) {
        super("ev", evCt, evAc);
    }
}
