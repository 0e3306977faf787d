/*
 * Holds one download's source url, file id, partial and final files, and the listeners to notify.
 * DownloadManager2 passes its own internal listeners here, not the caller's callbacks, and matches
 * running tasks by url and file id.
 */
package com.lanreza.starhalo.download;

import com.lanreza.starhalo.download.listener.DownloadCallback;
import com.lanreza.starhalo.download.listener.ProgressListener;

import java.io.File;

public class DownloadTask {

    private String url;
    private String fileId;
    /**
     * DownloadManager2.cancelTask deletes this file when a download is cancelled.
     */
    private File partFile;
    private File targetFile;

    private DownloadCallback completionListener;
    private ProgressListener progressListener;

    public DownloadTask(String url,
                        String fileId,
                        File partFile,
                        File targetFile,
                        DownloadCallback completionListener,
                        ProgressListener progressListener) {
        this.url = url;
        this.fileId = fileId;
        this.partFile = partFile;
        this.targetFile = targetFile;
        this.completionListener = completionListener;
        this.progressListener = progressListener;
    }

    public String getUrl() {
        return url;
    }

    public DownloadCallback getCompletionListener() {
        return completionListener;
    }

    public ProgressListener getProgressListener() {
        return this.progressListener;
    }

    public String getFileId() {
        return fileId;
    }

    public File getPartFile() {
        return partFile;
    }

    public File getTargetFile() {
        return targetFile;
    }

}
