/*
 * Carries either one selected LocalMedia or a list of them; each constructor sets only its own
 * field, so the other getter returns null.
 */
package com.ixnobex.feature.picture.event;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;

import java.util.List;

public class SelectedPictureEvent {
    private LocalMedia media;
    private List<LocalMedia> medias;

    public SelectedPictureEvent(LocalMedia media){
        this.media = media;
    }

    public SelectedPictureEvent(List<LocalMedia> medias){
        this.medias = medias;
    }

    public LocalMedia getMedia(){
        return media;
    }

    public List<LocalMedia> getMedias(){
        return medias;
    }
}
