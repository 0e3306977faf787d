/*
 * Maps a content type string to one of four integer codes, logging an error and returning
 * TYPE_OTHER when the string is empty.
 */
package com.lanreza.starhalo.download;

import android.text.TextUtils;

import com.ixnobex.feature.base.publish.log.Logger;

public class FileTypes {

    public static final int TYPE_AUDIO = 0;

    public static final int TYPE_VIDEO = 1;

    public static final int TYPE_PIC = 2;

    public static final int TYPE_OTHER = 3;

    public static int toTypeCode(String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            Logger.logError("FileType", "ctype is empty!!!");
            return TYPE_OTHER;
        }

        // Matching is exact and case-sensitive, so "Video" maps to TYPE_OTHER, while "moment"
        // counts as video.
        if (fileType.equals("video") || fileType.equals("moment")) {
            return TYPE_VIDEO;
        } else if (fileType.equals("picture")) {
            return TYPE_PIC;
        } else if (fileType.equals("audio")) {
            return TYPE_AUDIO;
        } else {
            return TYPE_OTHER;
        }
    }
}
