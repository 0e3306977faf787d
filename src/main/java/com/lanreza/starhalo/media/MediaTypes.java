package com.lanreza.starhalo.media;

import java.io.File;
import java.net.URLConnection;

/**
 * The picture type of a local file: its mime type, as LocalMediaLoader reads it from MediaStore.
 */
public class MediaTypes {

    public static String getPictureType(File file) {
        return URLConnection.guessContentTypeFromName(file.getName().toLowerCase());
    }
}
