package com.lanreza.starhalo.download.listener;

import com.lanreza.starhalo.download.DownloadTask2;

/**
 * An interface to receive progress events of ongoing download request.
 */
public interface ProgressListener {

    /**
     * Called when download progress changes.
     * @param downloadRequest  The request.
     * @param current  Bytes download.
     * @param total  Bytes of file.
     */
    void onProgress(DownloadTask2 downloadRequest, long current, long total);
}
