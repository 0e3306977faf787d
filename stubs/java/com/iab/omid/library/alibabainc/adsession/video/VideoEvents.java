// A stand-in for OMID's VideoEvents: keeps the last playback event of one session; measures nothing.
package com.iab.omid.library.alibabainc.adsession.video;

import com.iab.omid.library.alibabainc.adsession.AdSession;

public final class VideoEvents {
    private String lastEvent = "";
    private VastProperties properties;
    private float volume;

    private VideoEvents() {
    }

    /**
     * Only a null session is refused here, whereas OMID also refuses a session whose video events
     * owner is not native.
     */
    public static VideoEvents createVideoEvents(AdSession session) {
        if (session == null) {
            throw new IllegalArgumentException("session is required");
        }
        return new VideoEvents();
    }

    public void loaded(VastProperties properties) {
        this.properties = properties;
        lastEvent = "loaded";
    }

    /**
     * Duration and volume go unchecked here; OMID rejects a volume outside 0 to 1.
     */
    public void start(float duration, float volume) {
        this.volume = volume;
        lastEvent = "start";
    }

    public void firstQuartile() {
        lastEvent = "firstQuartile";
    }

    public void midpoint() {
        lastEvent = "midpoint";
    }

    public void thirdQuartile() {
        lastEvent = "thirdQuartile";
    }

    public void complete() {
        lastEvent = "complete";
    }

    public void pause() {
        lastEvent = "pause";
    }

    public void resume() {
        lastEvent = "resume";
    }

    public void volumeChange(float volume) {
        this.volume = volume;
        lastEvent = "volumeChange";
    }
}
