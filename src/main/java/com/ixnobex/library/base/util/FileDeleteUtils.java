package com.ixnobex.library.base.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The program's file helpers: existence, delete, copy, names and types by extension, and the media
 * store's view of saved files.
 */
public final class FileDeleteUtils {

    private FileDeleteUtils() {
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isReadable(File file) {
        return file != null && file.canRead();
    }

    /** Deletes a file, or a directory with everything under it. */
    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    /**
     * Deletes a folder with everything under it, except the zip archives in it (a log zip waits in
     * the cache folder for its upload) and so the folders that hold them.
     */
    public static boolean deleteDirectory(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child.getPath());
                } else if (!child.getName().endsWith(".zip")) {
                    child.delete();
                }
            }
        }
        return new File(path).delete();
    }

    /** Deletes a saved file and drops it from the media store. */
    public static boolean deleteFile(Context context, File file) {
        boolean deleted = delete(file);
        notifyMediaRemoved(context, file);
        return deleted;
    }

    public static void notifyMediaRemoved(Context context, File file) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    public static void scanFile(Context context, String path, MediaScannerConnection.OnScanCompletedListener listener) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, listener);
    }

    public static void scanFile(Context context, File file) {
        scanFile(context, file.getAbsolutePath(), null);
    }

    public static void copyFile(File src, File dst) throws IOException {
        copyFile(src, dst, false);
    }

    /** Copies src to dst, appending to dst when append is true. */
    public static void copyFile(File src, File dst, boolean append) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst, append)) {
            copy(in, out);
        }
    }

    public static void copyDirectory(String srcDir, String dstDir) throws IOException {
        File src = new File(srcDir);
        File[] children = src.listFiles();
        new File(dstDir).mkdirs();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File target = new File(dstDir, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child.getPath(), target.getPath());
            } else {
                copyFile(child, target);
            }
        }
    }

    public static void copyAssetToFile(Context context, String assetName, String path) throws IOException {
        File dst = new File(path);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Closes c, ignoring a null and any failure to close. */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** Writes text as UTF-8 into file, replacing it and creating its folder. */
    public static void writeText(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The file's UTF-8 text, or null when it cannot be read. */
    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The folder name under the app's external files dir (internal files dir without one), created. */
    public static File getStorageDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /** Bytes in a file, or in a folder and everything under it. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    public static boolean renameFile(File from, File to) {
        return from != null && to != null && from.renameTo(to);
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** The last path segment of a path or URL, without its query. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int query = path.indexOf('?');
        String p = query >= 0 ? path.substring(0, query) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension without the dot ("mp4"), or "" when there is none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /** The extension with the dot (".mp4"), or "" when there is none. */
    public static String getFileSuffix(String path) {
        String ext = getFileExtension(path);
        return ext.isEmpty() ? "" : "." + ext;
    }

    public static boolean isRemote(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    public static boolean isGif(String path) {
        return "gif".equals(getFileExtension(path).toLowerCase(Locale.US));
    }

    public static boolean isImageFile(String path) {
        switch (getFileExtension(path).toLowerCase(Locale.US)) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "webp":
            case "bmp":
            case "heic":
                return true;
            default:
                return false;
        }
    }

    public static boolean isVideo(String path) {
        switch (getFileExtension(path).toLowerCase(Locale.US)) {
            case "mp4":
            case "3gp":
            case "mkv":
            case "webm":
            case "mov":
            case "avi":
                return true;
            default:
                return false;
        }
    }

    public static boolean isMediaFile(String path) {
        return isImageFile(path) || isVideo(path);
    }
}
