/*
 * Declares a storage folder for pictures and a way to save a file.
 */
package com.ixnobex.feature.picture.storage;

import android.content.Context;

import java.io.File;

/**
 * description：图片本地存储
 */
public interface PictureStorage {
    File getStorageDir();

    void save(Context context, File file);
}
