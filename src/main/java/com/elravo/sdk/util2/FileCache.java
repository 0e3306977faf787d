/*
 * Builds paths under the app's cache dir and opens, reads and hashes files there. Paths are joined
 * by buildFilePath, which adds a separator only when the dir lacks one. The js helpers chain
 * getCacheRoot, buildFilePath and buildDirPath, so asking for module.js's path also creates the js
 * dir. The openers call prepare first so that missing parent dirs exist, and they turn an
 * IOException into null. readFileText builds on readFileBytes and maps any failure to "".
 */
package com.elravo.sdk.util2;

import com.elravo.sdk.business.context.BusinessContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's files under the app's cache dir (noah_ads/): ad resources, their index and download
 * records, and the house network's script module (js/). Openers make the parent dirs; readers
 * give null / "" when a file can't be read.
 */
public final class FileCache {
    private FileCache() {
    }

    public static String getCacheRoot() {
        return BusinessContext.getAppContext().getCacheDir() + File.separator + "noah_ads";
    }

    /**
     * Goes through buildDirPath, so each call makes the js dir if it is missing and returns it
     * with a trailing separator.
     */
    public static String getJsCacheDir() {
        return buildDirPath(buildFilePath(getCacheRoot(), "js"));
    }

    public static String getJsFilePath() {
        return buildFilePath(getJsCacheDir(), "module.js");
    }

    /**
     * Joins without doubling the separator: "a/" with "b" and "a" with "b" both give "a/b".
     */
    public static String buildFilePath(String dir, String name) {
        return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }

    public static String buildPath(String dir, String name) {
        return buildFilePath(dir, name);
    }

    /** The dir, made if missing, with a trailing separator. */
    public static String buildDirPath(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    /**
     * Makes missing parent dirs so that the FileOutputStream or RandomAccessFile that follows can
     * create the file; a path with no parent dir is used as is.
     */
    private static File prepare(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * These constructors throw FileNotFoundException, an IOException, when the file can't be
     * opened; it becomes null, so callers must check the result.
     */
    public static FileOutputStream openOutputStream(String path) {
        try {
            return new FileOutputStream(prepare(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Mode "rw" creates the file when it is missing and keeps any existing content, so callers can
     * write at an offset.
     */
    public static RandomAccessFile openRandomAccessFile(String path) {
        try {
            return new RandomAccessFile(prepare(path), "rw");
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readFileBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KB chunks until read returns -1 at the end of the stream; the whole file
            // ends up in memory.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the stream on every path, including the null return; close failures are
            // dropped so they can't replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * A missing or unreadable file and an unknown charset (UnsupportedEncodingException is an
     * IOException) both give "", so an empty file and a failure look the same to callers.
     */
    public static String readFileText(File file, String charset) {
        byte[] bytes = readFileBytes(file.getPath());
        if (bytes == null) {
            return "";
        }
        try {
            return new String(bytes, charset);
        } catch (IOException e) {
            return "";
        }
    }

    /** Lower-case hex MD5 of the bytes; "" for null. */
    public static String md5Hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte is masked to 0..255 and padded to two hex digits, so 0x0a gives
            // "0a" and the 16-byte digest yields 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
