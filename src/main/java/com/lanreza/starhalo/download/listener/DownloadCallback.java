/*
 * Receives a task's final outcome: the finished file, or a state code with a message.
 */
package com.lanreza.starhalo.download.listener;

import com.lanreza.starhalo.download.DownloadTask2;

import java.io.File;

public interface DownloadCallback {
    void onComplete(DownloadTask2 downloadRequest, File file);

    void onError(DownloadTask2 downloadRequest, int state, String msg);
}
