/*
 * Carries one ContentUpload per instance, while uploadPath, uploadTag and uploadState are static
 * and therefore shared by every instance.
 */
package com.lanreza.starhalo.event;

import com.lanreza.starhalo.db.ContentUpload;

public class StartUploadEvent {
    /**
     * uploadPath of the poll editor.
     */
    public static final String SER_TYPE_POLL = "poll";
    public ContentUpload upload;
    public static String uploadPath;
    public static String uploadTag;
    public static int uploadState;
    public StartUploadEvent(ContentUpload upload){
        this.upload = upload;
    }
}
