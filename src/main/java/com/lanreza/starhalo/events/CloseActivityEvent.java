package com.lanreza.starhalo.events;

import com.lanreza.starhalo.db.ContentUpload;

/**
 * Closes the pick/upload pages once an upload starts, carrying the upload (read as contentUpload or
 * uploadData). The static fields hold where the upload flow was opened from, for statistics.
 */
public class CloseActivityEvent {
    public static int type;
    public static int resultCode;
    public static String source;
    public static String serType;
    public static int serIndex;
    public static String mediaSource;

    public ContentUpload contentUpload;
    public ContentUpload uploadData;

    public CloseActivityEvent() {
    }

    public CloseActivityEvent(ContentUpload contentUpload) {
        this.contentUpload = contentUpload;
        this.uploadData = contentUpload;
    }
}
