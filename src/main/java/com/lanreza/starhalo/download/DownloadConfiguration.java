/*
 * Holds the download manager's settings, an executor and a cache directory, which can only be
 * assembled through the nested Builder. build() fills in what was not set: a fixed pool of three
 * threads at one priority step below normal, and a cache directory from getDownloadDir.
 */
package com.lanreza.starhalo.download;

import android.content.Context;
import android.os.Environment;

import com.ixnobex.feature.base.publish.log.Logger;

import java.io.File;
import java.util.concurrent.Executor;

public class DownloadConfiguration {

    private final Context context;
    private final Executor executor;
    private final boolean hasCustomExecutor;
    private final File cacheDir;

    private DownloadConfiguration(Builder builder) {
        this.context = builder.context;
        this.executor = builder.executor;
        this.hasCustomExecutor = builder.hasCustomExecutor;
        this.cacheDir = builder.cacheDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * When external storage is mounted, dirname is returned as a File unchanged; otherwise the
     * app's cache directory is returned and dirname is ignored.
     */
    public static File getDownloadDir(Context context, String dirname) {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            File file = new File(dirname);
            return file;
        }
        return context.getCacheDir();
    }

    public static class Builder {

        private Context context;

        private int poolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 1;
        private Executor executor;
        private boolean hasCustomExecutor;
        private File cacheDir;

        /**
         * Keeps only the application context, so the configuration does not hold on to an
         * Activity.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Null is accepted but logged; applyDefaults later replaces it with the default directory.
         */
        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            if(this.cacheDir == null){
                Logger.logError("DownloadConfiguration","download cache path is null !!! ");
            }
            return this;
        }

        public DownloadConfiguration build() {
            applyDefaults();
            return new DownloadConfiguration(this);
        }

        /**
         * Runs once from build(). An executor is created only when none was set, and a null cache
         * directory becomes getDownloadDir(context, "Download").
         */
        private void applyDefaults() {
            if (executor == null) {
                executor = ThreadPools.createExecutor(poolSize, threadPriority);
            } else {
                hasCustomExecutor = true;
            }
            if (cacheDir == null) {
                cacheDir = DownloadConfiguration.getDownloadDir(context, "Download");
            }
        }
    }
}
