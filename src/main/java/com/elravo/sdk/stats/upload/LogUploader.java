/*
 * Uploads one scheduler run's log files as a chain of batches and tells the scheduler when the run
 * ends. UploadScheduler.UploadTask sets callback, calls prepare with a newest-first file list,
 * then upload. Each upload picks a batch with filterFiles, reads its text, and builds and sends
 * the request on the serial thread with this object as HttpCallback. onResponse and onFailure post
 * back to handler 4 and call upload again, until no files are pending or the uploadTimeout window
 * has passed; then callback.run frees the scheduler.
 */
package com.elravo.sdk.stats.upload;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.util2.FileUtils;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志上传处理
 * 负责具体上传操作，并需要实现HttpCallback接口，来获取请求响应。
 *
 */
public abstract class LogUploader implements HttpCallback {
    /**
     * Set by prepare; upload measures the run's age from it.
     */
    private long lastUploadTime;
    protected BusinessContext context;
    protected UploadConfig config;
    /**
     * Files of the current run not yet put in a batch; upload removes each batch from it.
     */
    private List<File> pendingFiles;
    /**
     * The batch last sent; onResponse deletes these files when handleResult accepts the response.
     */
    List<File> uploadingFiles = new ArrayList<File>();

    /**
     * Set by the scheduler before prepare; its run() is how this uploader reports that the run has
     * ended.
     */
    UploadScheduler.Task callback;

    public LogUploader(BusinessContext context, UploadConfig config) {
        this.context = context;
        this.config = config;
    }

    public final void prepare(List<File> waitingFiles) {
        pendingFiles = waitingFiles;
        lastUploadTime = System.currentTimeMillis();
    }

    /**
     * With the default uploadTimeout of 10, the run ends once 10 * 60 * 1000 = 600,000 ms have
     * passed since prepare, even if files remain; those files stay on disk for a later run.
     */
    public final void upload() {
        if (pendingFiles.size() <= 0 || (lastUploadTime > 0 && System.currentTimeMillis() - lastUploadTime
                > config.uploadTimeout * 60 * 1000)) {
            callback.run();
            return;
        }

        uploadingFiles.clear();
        uploadingFiles = filterFiles(pendingFiles);
        // An empty batch from filterFiles ends the run even while files are still pending.
        if (uploadingFiles.size() <= 0) {
            callback.run();
            return;
        }

        getTag();
        String[] logArgs = {"upload files", "file count:" + uploadingFiles.size()};

        // Only non-empty texts go in the request: with three files, one of them empty, the request
        // carries two entries and the reported count is two.
        final List<String> list = new ArrayList<String>();
        for (File file : uploadingFiles) {
            String readFileText = FileUtils.readFileText(file);
            if (StringUtil2.isNotEmpty(readFileText)) {
                list.add(readFileText);
            }
        }

        // Building and sending happen on the serial thread, while the removal loop below runs on
        // the calling thread.
        ThreadManager.executeSerial(new Runnable() {
            @Override
            public final void run() {
                final HttpRequestBuilder request = LogUploader.this.buildRequest(list);
                // With no request the batch is still removed from pending, so its files stay on
                // disk and upload is posted again to move on to the remaining files.
                if (request == null) {
                    getTag();
                    Logger.log("Upload request is invalidate, upload cancel", new Object[0]);
                    ThreadManager.postOnHandler(4, new Runnable() {
                        @Override
                        public void run() {
                            upload();
                        }
                    });
                    return;
                }
                reportUploadCount(list.size());
                // The count travels in the request's extras so reportUploadResult can read it back
                // on response or failure.
                request.extras.put("upload_file_count", list.size());
                DefaultHttpRequest httpRequest = new DefaultHttpRequest();
                httpRequest.request = request;
                httpRequest.execute(LogUploader.this);
            }
        });

        // Removing the batch here means no later upload call in this run sends it again, whatever
        // the outcome.
        for (File old_file : uploadingFiles) {
            getTag();
            String[] fileLogArgs = {"do upload file", "file path:" + old_file.getPath()};

            pendingFiles.remove(old_file);
        }
    }

    /**
     * Reports return code -1 and keeps the chain going; the batch's files are not deleted, so a
     * later scheduler run finds them again.
     */
    @Override
    public final void onFailure(final HttpRequestBuilder request, HttpError error) {
        getTag();
        (new String[1])[0] = "upload files onFailure";
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public void run() {
                reportUploadResult(-1, request);
                upload();
            }
        });
    }

    /**
     * Files are deleted only when handleResult returns true; either way the status code is
     * reported and the next batch is started.
     */
    @Override
    public final void onResponse(final HttpResponse response) {
        ThreadManager.postOnHandler(4, new Runnable() {
            @Override
            public void run() {
                boolean handleResult = handleResult(response);
                if (handleResult) {
                    for (File file : uploadingFiles) {
                        FileUtils.deleteFile(file);
                    }
                }

                getTag();
                String[] logArgs = {"upload files finish", "result:" + handleResult};

                reportUploadResult(response.getCode(), response.request);
                upload();
            }
        });
    }

    public final String getDirName() {
        return config.dirName;
    }

    /**
     * Returning null skips the batch.
     */
    protected abstract HttpRequestBuilder buildRequest(List<String> fileContents);

    protected abstract boolean handleResult(HttpResponse response);

    protected abstract String getTag();

    protected abstract List<File> filterFiles(List<File> pendingFiles);

    private void reportUploadCount(int count) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("_stf_count", String.valueOf(count));
        args.put("_stf_type", config.dirName);
        context.getBidder().logEvent("performance", "stats_upload", args);
    }

    /**
     * The count is read from extras and stays -1 when the key is missing or not an Integer.
     */
    private void reportUploadResult(int retCode, HttpRequestBuilder request) {
        int uploadCount = -1;
        if (request.extras != null) {
            Object countObj = request.extras.get("upload_file_count");
            if (countObj instanceof Integer) {
                uploadCount = (Integer) countObj;
            }
        }
        Map<String, String> args = new HashMap<String, String>();
        args.put("_ret_code", String.valueOf(retCode));
        args.put("_stf_count", String.valueOf(uploadCount));
        args.put("_stf_type", config.dirName);
        context.getBidder().logEvent("performance", "stats_upload_ret", args);
    }
}
