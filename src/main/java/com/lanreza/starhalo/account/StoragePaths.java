/*
 * Finds a secondary external storage path. On API 19 and later it compares the app's external
 * files directories against the primary one; below that it scans /etc/vold.fstab for dev_mount
 * entries and keeps mounts that pass a write probe. hasExternalSaveDir only asks whether that
 * lookup gives a non-empty path, and StatusLoader uses the path to derive a second storage root.
 */
package com.lanreza.starhalo.account;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import com.lanreza.starhalo.app.StarHaloApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StoragePaths {

    /**
     * Directory fragments wrapped in separators on both sides, so they can be appended directly to
     * a root path.
     */
    private static final String saverDir = File.separator + "WhatsAppSaver" + File.separator;
    private static final String downloadDir = saverDir + "download" + File.separator;
    public static final String tempDir = saverDir + "Temp" + File.separator;

    public static boolean hasExternalSaveDir() {
        String path = findSdCardPath();
        return path != null && !path.equals("");
    }

    /**
     * 检测SD卡路径
     */
    @TargetApi(19)
    public static String findSdCardPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] files;
            try {
                files = StarHaloApplication.getInstance().getExternalFilesDirs(null);
                // Only the case of exactly two volumes is handled; one volume or three or more
                // volumes give null.
                if (files.length == 2) {
                    String internalPath = StarHaloApplication.getInstance().getExternalFilesDir(null).getPath();
                    // Returns the first entry if it differs from the primary external files
                    // directory, otherwise the second one.
                    if (!(files[0].getPath() == null || files[0].getPath().equals(internalPath))) {
                        return files[0].getPath();
                    } else if (files[1] != null) {
                        return files[1].getPath();
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            String path = null;
            try {
                // An unreadable file gives "", which splits into one token with no dev_mount, so
                // no path is found.
                String tempString = readFileText("/etc/vold.fstab");
                String[] sArray = tempString.split(" ");
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < sArray.length; i++) {
                    // Tokens are split on single spaces, and the token two places after a
                    // dev_mount token is taken as the mount point.
                    if (sArray[i].contains("dev_mount") && new File(sArray[i + 2]).exists()) {
                        paths.add(sArray[i + 2]);
                    }
                }
                for (String p : paths) {
                    File file = new File(p);
                    // If several mounts pass the probe, the last one wins.
                    if (isWritableExternal(file)) {
                        path = file.getCanonicalPath();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;
        }
    }

    private static String readFileText(String path) {
        String text = "";
        File file = new File(path);
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            // Uses available() as the file size and reads the file with a single read call.
            byte[] bytes = new byte[input.available()];
            input.read(bytes);
            text = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }
    
    private static boolean isWritableExternal(File file) {
        boolean ret = false;

        try {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String filePath = file.getCanonicalPath();
            // The primary storage root itself is excluded, so only a different, writable directory
            // can qualify.
            if (!sdcardPath.equals(filePath) && file.isDirectory() && file.canWrite()) {
                // Probes writability by creating a timestamped directory and removing it again.
                File testFile = new File(filePath, "test_" + System.currentTimeMillis());
                if (testFile.mkdirs()) {
                    testFile.delete();
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
