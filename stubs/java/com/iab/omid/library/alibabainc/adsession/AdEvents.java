// A stand-in for OMID's AdEvents: a started, unfinished session's impression is counted; measures nothing.
package com.iab.omid.library.alibabainc.adsession;

public final class AdEvents {
    private final AdSession session;
    private int impressions;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) {
            throw new IllegalArgumentException("session is required");
        }
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        if (session.started && !session.finished) {
            impressions++;
        }
    }
}
