/*
 * Extracts a zip archive into a directory and packs a file or directory tree into a new archive.
 * unzip reads the entries one by one from a single ZipInputStream. resolveEntry checks each entry
 * name against the target directory, and writeStreamToFile copies the entry's bytes before the
 * loop moves on. zip names entries relative to the parent of the given path, and addToZip recurses
 * through directories, writing each file between putNextEntry and closeEntry.
 */
package com.lanreza.starhalo.utils;

import com.ixnobex.feature.base.publish.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helper class for zip
 */
public class ZipUtils {
    /**
     * Unzip a zip file.  Will overwrite existing files.
     *
     * @param zipFile  Full path of the zip file you'd like to unzip.
     * @param location Full path of the directory you'd like to unzip to (will be created if it doesn't exist).
     * @throws Exception 抛出异常
     */
    public static void unzip(String zipFile, String location) throws Exception {
        // Entries must be handled in stream order, because getNextEntry ends the previous entry.
        // An entry that resolves outside location stops extraction with an IOException, and files
        // already written stay in place.
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                String path = ze.getName();
                if (ze.isDirectory()) {
                    // 方向下面没有与之对应的文件夹，
                    // 就要自己来创建了，
                    // - 1.要创建的文件夹就不用 "/"，不然会在sdcard下多出个data/文件夹
                    path = path.substring(0, path.length() - 1);
                    File unzipFile = resolveEntry(location, path);
                    unzipFile.mkdirs();
                } else {
                    Logger.logDebug("ZIP", location + File.separator + path);
                    File unzipFile = resolveEntry(location, path);
                    if (!unzipFile.exists()) {
                        //创建文件
                        Logger.logDebug("ZIP", "Create the file:" + location + File.separator
                                + path);
                        // Parent folders are made here because an archive may list a file before
                        // its directory, or without one.
                        unzipFile.getParentFile().mkdirs();
                        unzipFile.createNewFile();
                    }
                    writeStreamToFile(unzipFile, zin);
                }
            }
        } finally {
            if (zin != null) {
                zin.close();
            }
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * trailing separator keeps "/data/outbox" from passing as inside "/data/out". An entry "../x"
     * under "/data/out" resolves to "/data/x" and is rejected.
     */
    private static File resolveEntry(String location, String path) throws IOException {
        String basePath = new File(location + File.separator).getCanonicalPath();
        File target = new File(location + File.separator + path);
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + path);
        }
        return target;
    }

    /**
     * read returns -1 at the end of the current entry, not of the whole archive, so the zip stream
     * stays open for the next entry. Opening the FileOutputStream empties any existing file.
     */
    private static void writeStreamToFile(File outputFile,
                                          ZipInputStream zipStream) throws Exception {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(outputFile);
            int c = 0;
            byte[] buffer = new byte[1024];
            while ((c = zipStream.read(buffer)) != -1) {
                fout.write(buffer, 0, c);
                fout.flush();
            }
        } finally {
            if (fout != null) {
                fout.close();
            }
        }
    }


    /**
     * Zip a file or directory into the given zip file
     */
    public static void zip(String folder, String zipFileName) throws Exception {
        // Example: "/sdcard/logs" splits into "/sdcard/" and "logs", so entries are named like
        // "logs/a.txt" and the top folder is kept. finish writes the archive's central directory
        // before close.
        ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(zipFileName));
        try {
            File fileObj = new File(folder);
            addToZip(fileObj.getParent() + File.separator, fileObj.getName(),
                    outputStream);
            outputStream.finish();
        } finally {
            outputStream.close();
        }
    }

    /**
     * folder + currentFolder is the path on disk, while currentFolder alone becomes the entry
     * name. Names are joined with File.separator.
     */
    private static void addToZip(String folder, String currentFolder,
                                 ZipOutputStream outputStream) throws Exception {
        try {
            if (outputStream == null)
                return;
            File file = new File(folder + currentFolder);
            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(currentFolder);
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    outputStream.putNextEntry(zipEntry);
                    byte[] buffer = new byte[4096];
                    int intRead = 0;
                    while ((intRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, intRead);
                    }
                } finally {
                    inputStream.close();
                }
                outputStream.closeEntry();
            } else {
                String fileList[] = file.list();
                // An empty directory gets its own entry ending in a separator; otherwise it would
                // not appear in the archive.
                if (fileList.length <= 0) {
                    ZipEntry zipEntry = new ZipEntry(currentFolder + File.separator);
                    outputStream.putNextEntry(zipEntry);
                    outputStream.closeEntry();
                }
                int len = fileList.length;
                for (int i = 0; i < len; i++) {
                    addToZip(folder, currentFolder + File.separator + fileList[i], outputStream);
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
