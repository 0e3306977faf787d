// A stand-in for OMID's VastProperties: what a video ad declares when loaded.
package com.iab.omid.library.alibabainc.adsession.video;

public final class VastProperties {
    final boolean skippable;
    final boolean autoPlay;
    final Position position;

    private VastProperties(boolean skippable, boolean autoPlay, Position position) {
        this.skippable = skippable;
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForNonSkippableVideo(boolean autoPlay, Position position) {
        return new VastProperties(false, autoPlay, position);
    }
}
