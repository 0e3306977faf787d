/*
 * Carries one LocalMedia; the constructor stores it and getMedia returns it unchanged.
 */
package com.ixnobex.feature.picture.event;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;

/**
 * A media picked for upload.
 */
public class MediaEvent {
    private LocalMedia media;

    public MediaEvent(LocalMedia media) {
        this.media = media;
    }

    public LocalMedia getMedia() {
        return media;
    }
}
