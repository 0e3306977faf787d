/*
 * Adapts the picture feature's storage hooks: save passes the image file's absolute path to
 * ShareHelper's WhatsApp share with empty text and a null last argument, and the storage directory
 * is DownloadManager2's default directory.
 */
package com.lanreza.starhalo.bridge;

import android.app.Activity;
import android.content.Context;

import com.ixnobex.feature.picture.storage.PictureStorage;
import com.lanreza.starhalo.download.DownloadManager2;
import com.lanreza.starhalo.share.ShareHelper;

import java.io.File;

public class PictureSaver implements PictureStorage {

    @Override
    public void save(Context context, File imageFile) {
        // The share call needs an Activity, so any other Context, such as the application context,
        // is rejected with IllegalArgumentException.
        if (context instanceof Activity) {
            ShareHelper.shareImageToWhatsApp((Activity) context, imageFile.getAbsolutePath(), "", null);
        }else {
            throw new IllegalArgumentException("Need Activity Context");
        }
    }

    @Override
    public File getStorageDir() {
        return DownloadManager2.getInstance().getDefaultDir();
    }
}
