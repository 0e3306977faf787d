package com.lanreza.starhalo.jnibase;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class FileUtils {
    /**
     * @param pathList  file path, list
     * @param cachePath directory to save the concat list file
     * @param fileName  name of the concat list file
     * @throws IOException
     */
    public static void writeConcatList(List<String> pathList, String cachePath, String fileName) throws IOException {
        // createFile makes the directory. The file it creates is then deleted and recreated below,
        // so each call writes a fresh list.
        createFile(cachePath, fileName);
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < pathList.size(); i++) {
            // Concat demuxer format, one "file 'path'" line per input, for example file
            // '/sdcard/a.mp4'. Paths must not contain a single quote.
            temp.append("file '").append(pathList.get(i)).append("'\r\n");
        }
        BufferedWriter bw = null;
        try {
            File file = new File(cachePath, fileName);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            file.createNewFile();
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(temp.toString());
        } finally {
            // Closing in finally releases the file even if the write throws, and close also
            // flushes the buffer.
            if (bw != null) bw.close();
        }
    }

    /**
     * create file and return file for success
     *
     * @param dirPath dir path to create
     * @param fileName name of the file inside dirPath
     * @return created file
     */
    public static File createFile(String dirPath, String fileName) throws IOException {
        makeDirs(dirPath);
        File file = new File(dirPath, fileName);
        // An existing file is kept as it is, not truncated.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * make directory
     *
     * @param dirPath full path to create
     */
    public static void makeDirs(String dirPath) {
        try {
            File file = new File(dirPath);
            if (!file.exists()) {
                // mkdir creates only the last path level, so the parent must already exist.
                // Failures are logged, not thrown.
                file.mkdir();
            }
        } catch (Exception err) {
            Log.i("error:", err + "");
        }
    }
}
