/*
 * Small file helpers that report failure through false or null instead of exceptions: existence
 * and delete checks that accept null paths, and whole-file UTF-8 reads and writes.
 */
package com.elravo.sdk.util2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the SDK (configs, logs waiting for upload). Failures give false or null.
 */
public final class FileUtils {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static boolean deleteFilePath(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static String readFileText(File file) {
        try {
            // Reads the whole file into memory as UTF-8; a missing or unreadable file gives null.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(File file, String text, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // With append true the text goes at the end, with false the file is truncated first;
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
