package com.lanreza.starhalo.media;

import com.ixnobex.library.base.util.FileDeleteUtils;

/**
 * Media kinds of local files for the saved and download lists.
 */
public class MediaHelper {

    /**
     * The LocalMediaLoader id of the download list: pictures and videos kept in the saver and
     * camera folders.
     */
    public static int getLoadConfig() {
        return 101;
    }

    public static boolean isGif(String mimeType) {
        return "image/gif".equalsIgnoreCase(mimeType);
    }

    public static boolean isVideo(String path) {
        return FileDeleteUtils.isVideo(path);
    }
}
