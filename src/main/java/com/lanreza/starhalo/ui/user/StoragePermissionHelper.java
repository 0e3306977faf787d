package com.lanreza.starhalo.ui.user;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.loader.LocalMediaLoader;
import com.lanreza.starhalo.media.MediaHelper;

import java.util.List;

public class StoragePermissionHelper {
    private UserListMarker service;

    public StoragePermissionHelper(UserListMarker service) {
        this.service = service;
    }

    public void checkAndLoad(FragmentActivity act) {
        // Without the permission nothing loads and no request is made. A load already running
        // (the download list's, same loader id) posts the count itself, and restarting it would
        // take its result from the list.
        boolean checkStorage = act.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", act.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (checkStorage && !act.getSupportLoaderManager().hasRunningLoaders()) {
            loadMedia(act);
        }
    }

    private void loadMedia(FragmentActivity act) {
        // The loader gets the activity and the app config. Both zero arguments are passed through
        // unchanged.
        new LocalMediaLoader(act, MediaHelper.getLoadConfig(), true, 0L, 0L).load(new LocalMediaLoader.LoadCallback() {
            @Override
            public void loadComplete(List<LocalMedia> list) {
            }
        });
    }
}
