/*
 * Collects image and video files from the status directory under primary external storage, and
 * under a secondary volume's root when one is found, wrapping each one in a LocalMedia with its
 * mime type, list position and saved flag, plus its duration in seconds for videos. A file counts
 * as saved when its renamed copy exists in the save directory or a file with the same name exists
 * under saverStatusDir. saveStatus copies a file into DownloadManager2.CAMERA_DIR under that
 * renamed form and asks the media scanner to index it. lastModifiedTime is static state that only
 * grows across loads.
 */
package com.lanreza.starhalo.account;

import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.media.MediaTypes;
import com.lanreza.starhalo.download.DownloadManager2;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatusLoader {
    /**
     * Relative paths that end with a separator and are appended after a storage root plus a
     * separator.
     */
    public static String whatsAppStatusDir = "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses" + File.separator;
    public static String saverStatusDir = "WhatsAppSaver" + File.separator + "Statuses" + File.separator;

    /**
     * Holds the newest modification time seen in any loadStatuses call; nothing in this class
     * lowers or resets it.
     */
    public static long lastModifiedTime = 0;

    public static List<LocalMedia> loadStatuses() {
        List<File> files = new ArrayList<>();
        String prefix = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Keeps files whose names have a known video extension or that FileDeleteUtils treats as
        // images; subdirectories and other files are skipped.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return isVideoFile(pathname.getName()) || FileDeleteUtils.isImageFile(pathname.getName());
            }
        };

        File originDir = new File(prefix + File.separator + whatsAppStatusDir);
        if (originDir.isDirectory() && originDir.exists() && FileDeleteUtils.isReadable(originDir)) {
            File[] list = originDir.listFiles(filter);
            // listFiles returns null on an I/O error, so that root adds nothing.
            if (list != null) {
                files.addAll(Arrays.asList(list));
            }
        }

        // The second lookup is built under the volume root of the path findSdCardPath returns.
        if (StoragePaths.hasExternalSaveDir()) {
            // Cuts the app-specific path back to its volume root. For example,
            // /storage/XXXX/Android/data/pkg/files becomes /storage/XXXX.
            prefix = StoragePaths.findSdCardPath();
            int appDirIndex = prefix == null ? -1 : prefix.indexOf(File.separator + "Android" + File.separator);
            // Requires an index above 0, so a path that begins with the Android segment is left
            // whole and never cut to an empty string.
            if (appDirIndex > 0) {
                prefix = prefix.substring(0, appDirIndex);
            }
            originDir = new File(prefix + File.separator + whatsAppStatusDir);
            if (originDir.isDirectory() && originDir.exists() && FileDeleteUtils.isReadable(originDir)) {
                File[] list = originDir.listFiles(filter);
                if (list != null) {
                    files.addAll(Arrays.asList(list));
                }
            }
        }

        List<LocalMedia> datas = new ArrayList<>();
        for (File f : files) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(f.getAbsolutePath());
            localMedia.setMimeType(MediaTypes.getPictureType(f));
            localMedia.setName(f.getName());
            // The position is the index in the combined list, so files from the primary root come
            // before those from the secondary root.
            localMedia.setPosition(datas.size());
            localMedia.setSaved(isSaved(localMedia));
            if (isVideoFile(f.getName())) {
                int duration = getVideoDuration(f.getAbsolutePath());
                // Converts milliseconds to whole seconds by integer division, so 15999 ms becomes
                // 15.
                localMedia.setDuration(duration / 1000);
            }
            datas.add(localMedia);
            // Keeps the running maximum modification time.
            if (f.lastModified() > lastModifiedTime) {
                lastModifiedTime = f.lastModified();
            }
        }
        return datas;
    }

    public static int getVideoDuration(String filePath) {
        // Prepares a player only to read the duration in milliseconds, then resets and releases it
        // before returning.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(filePath);
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int duration = mp.getDuration();
        mp.reset();
        mp.release();
        return duration;
    }

    public static boolean isVideoFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The match is case-sensitive, so only ".VOB" also has an uppercase form; for example,
        // "clip.MP4" is not treated as a video.
        boolean result = path.endsWith(".avi")
                || path.endsWith(".asf")
                || path.endsWith(".divx")
                || path.endsWith(".dvr-ms")
                || path.endsWith(".f4v")
                || path.endsWith(".flv")
                || path.endsWith(".m3u8")
                || path.endsWith(".m4v")
                || path.endsWith(".mkv")
                || path.endsWith(".mp4")
                || path.endsWith(".mpeg")
                || path.endsWith(".mpg")
                || path.endsWith(".mov")
                || path.endsWith(".mts")
                || path.endsWith(".ogm")
                || path.endsWith(".rm")
                || path.endsWith(".rmvb")
                || path.endsWith(".ts")
                || path.endsWith(".vdat")
                || path.endsWith(".vob")
                || path.endsWith(".VOB")
                || path.endsWith(".webm")
                || path.endsWith(".wmv")
                || path.endsWith(".wtv")
                || path.endsWith(".vid")
                || path.endsWith(".3gp");

        return result;
    }

    public static boolean isSaved(LocalMedia localMedia) {
        if (FileDeleteUtils.exists(getSavePath(localMedia))) {
            return true;
        }
        // Used only if getExternalStorageDirectory throws.
        String prefix = "/mnt/sdcard";
        try {
            prefix = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This second check uses the original file name, not the renamed copy name.
        if (FileDeleteUtils.exists(prefix + File.separator + saverStatusDir + localMedia.getName())) {
            return true;
        }

        return false;
    }

    public static boolean saveStatus(LocalMedia localMedia) {
        String saveDir = getSaveDir();
        try {
            String savePath = saveDir + File.separator + buildSaveFileName(localMedia);
            FileDeleteUtils.copyFile(new File(localMedia.getPath()), new File(savePath), false);
            File saveF = new File(savePath);
            // Stamps the copy with the current time, so it does not keep the copy time set by
            // copyFile.
            saveF.setLastModified(System.currentTimeMillis());
            // Asks for a media scan through two FileDeleteUtils overloads, one taking the File and
            // one taking the path string.
            FileDeleteUtils.scanFile(StarHaloApplication.getInstance(), saveF);
            FileDeleteUtils.scanFile(StarHaloApplication.getInstance(), savePath, null);
        } catch (IOException e) {
            e.printStackTrace();
            // Any failure during the copy or scan is logged and reported as false.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static String buildSaveFileName(LocalMedia localMedia) {
        // Inserts "_welike" between FileDeleteUtils' extension-less name and its suffix for the
        // source path.
        return FileDeleteUtils.getNameWithoutExtension(localMedia.getPath()) + "_welike" + FileDeleteUtils.getFileSuffix(localMedia.getPath());
    }

    public static String getSavePath(LocalMedia localMedia) {
        return getSaveDir() + File.separator + buildSaveFileName(localMedia);
    }

    private static String getSaveDir() {
        return DownloadManager2.CAMERA_DIR;
    }
}
