/*
 * Builds the app's cache and log directory paths as a chain under the internal files directory:
 * cache, then log, eventLog and tempEventLog, each nested in the previous. Only
 * ensureTempEventLogDir touches the file system.
 */
package com.lanreza.starhalo.common;

import android.os.Environment;

import com.lanreza.starhalo.app.StarHaloApplication;

import java.io.File;

public class StoragePaths {

    private static String externalRootDir;
    private static String filesRootDir;
    private static String cacheDirName = "cache";
    private static String logDirName = "log";
    private static String eventLogDirName = "eventLog";
    private static String tempEventLogDirName = "tempEventLog";

    static {
        externalRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/starhalo";
        // Runs on first use of the class, so StarHaloApplication.getInstance() must already return
        // the application by then.
        filesRootDir = StarHaloApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    public static String getCacheDir(){
        return filesRootDir + File.separator + cacheDirName;
    }

    public static String getLogDir(){
        return getCacheDir() + File.separator + logDirName;
    }

    public static String getEventLogDir(){
        return getLogDir() + File.separator + eventLogDirName;
    }

    public static String getTempEventLogDir(){
        return getEventLogDir() + File.separator + tempEventLogDirName;
    }

    public static void ensureTempEventLogDir(){
        File f = new File(getTempEventLogDir());
        // mkdirs also creates any missing parent directories along the chain.
        if (!f.exists()){
            f.mkdirs();
        }
    }

}
