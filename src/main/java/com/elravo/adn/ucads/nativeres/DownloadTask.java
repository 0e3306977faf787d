/*
 * Wraps one DownloadRequest, starts a Downloader for it and turns the downloader's results into
 * status changes and listener calls. On success the task is marked finished (status 3). On
 * progress the byte count is stored in request.info.time, and the next startDownload passes it
 * back as the offset to resume from. A failure is retried once at once when the request's
 * condition still allows it. Otherwise it is reported as a failed finish and stamps lastFailTime,
 * which drives the manager's three-minute wait.
 */
package com.elravo.adn.ucads.nativeres;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadTask {

    public final DownloadRequest request;

    // 0 waiting, 1 downloading, 2 failed, 3 finished
    public volatile int status = 0;

    final DownloadManager2.TaskListener listener;

    /**
     * This stays 0 until the first reported failure.
     */
    volatile long lastFailTime;

    /**
     * Counts starts so that a failure gets exactly one immediate retry; see the end of
     * startDownload.
     */
    volatile AtomicInteger running = new AtomicInteger(0);

    private Downloader.ResultCallback resultCallback = new Downloader.ResultCallback() {
        @Override
        public final void onResult(boolean finished, int errorCode1, long currentSize) {
            if (finished) {
                status = 3;
                request.errorCode = 9530;// 请求成功
                listener.onDownloadFinished(request, true);
            } else if (errorCode1 == 9531) {
                if (SdkConstants.forceUpgrade) {
                    Logger.log("DownloadTask", "current size is " + currentSize);
                }
                request.errorCode = 9531;// 正在下载
                request.info.time = currentSize;

                listener.onDownloadProgress(request);
            } else {
                status = 2;

                // The retry path leaves status at 1 through startDownload and sends no finish, so
                // the manager's running slot stays held.
                if (running.get() != 0 && request.networkCallback.canDownload()) {
                    // retry so don't call finished or progress
                    startDownload();
                } else {
                    // report new error code
                    request.errorCode = errorCode1;
                    request.retryCount++;
                    lastFailTime = System.currentTimeMillis();

                    listener.onDownloadFinished(request, false);
                }
                if (SdkConstants.forceUpgrade) {
                    Logger.log("DownloadTask", "download error, lastFailTime is " + lastFailTime + " error code is " + errorCode1 + " current size is " + currentSize + " try times is " + request.retryCount);
                }
            }
        }
    };

    public DownloadTask(DownloadManager2.TaskListener listener, DownloadRequest request) {
        this.listener = listener;
        this.request = request;
    }

    final void startDownload() {
        status = 1;
        // onDownloadStart fires once per request, because startTime is set only on the first
        // start.
        if (request.startTime == 0) {
            request.startTime = System.currentTimeMillis();
            listener.onDownloadStart(request);
        }
        DownloadRequest.DownloadInfo info = request.info;
        Downloader downloader = new Downloader(info.url, info.localPath, info.length,
                info.time, request.networkCallback, resultCallback);
        downloader.connect();

        // After a first start the counter is 1, so a failure reported later is retried. That retry
        // lifts it to 2, which resets it to 0, so the next failure is reported instead.
        if (running.incrementAndGet() == 2) {
            running.set(0);
        }
    }
}
