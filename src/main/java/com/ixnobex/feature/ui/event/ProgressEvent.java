package com.ixnobex.feature.ui.event;

/**
 * Upload progress of one item, posted on EventBus: tag names the item (an UploadImageProgressView
 * with the same String tag applies it), status is one of the view's STATUS_* values, progress is
 * 0..100.
 */
public class ProgressEvent {
    public String tag;
    public int status;
    public int progress;

    public ProgressEvent(String tag, int status, int progress) {
        this.tag = tag;
        this.status = status;
        this.progress = progress;
    }
}
