/*
 * Buffers statistics events as text lines and saves them through PeriodicSaver. report adds a line
 * and calls trySave, and shouldSave tells whether a batch is full. onSave joins the lines into one
 * newline-separated block, passes it to saveData and calls tryUpload; the LogUploader built here
 * POSTs pending file contents as plain text to config.uploadUrl.
 */
package com.elravo.sdk.stat.report;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.event.SessionEvent;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.MediaTypeUtil;
import com.elravo.sdk.common.net.request.RequestBody;
import com.elravo.sdk.stats.upload.LogUploader;
import com.elravo.sdk.stats.upload.PeriodicSaver;
import com.elravo.sdk.stats.upload.UploadConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects statistics events as text lines, saves them to files in config's folder (every
 * batchSize events, or on the save timer, or on flush) and uploads those files to uploadUrl.
 */
public final class StatsProvider extends PeriodicSaver {
    /**
     * Every access locks the list itself, so adding, counting and draining lines don't interleave.
     */
    private final List<String> lines = new ArrayList<String>();

    public StatsProvider(BusinessContext context, UploadConfig config) {
        super(context, config);
    }

    public void report(SessionEvent event) {
        synchronized (lines) {
            lines.add(event.toString());
        }
        trySave();
    }

    public void report(String category, String action, Map<String, String> params) {
        SessionEvent event = new SessionEvent(category, action);
        if (params != null) {
            event.putAllParams(params);
        }
        report(event);
    }

    public void logEvent(String category, String action, Map<String, String> params) {
        report(category, action, params);
    }

    /** Saves what is collected now and starts an upload. */
    public void flush() {
        onSave();
    }

    @Override
    protected boolean shouldSave() {
        synchronized (lines) {
            // With batchSize 50, the 50th waiting line makes this true.
            return lines.size() >= config.batchSize;
        }
    }

    @Override
    protected void onSave() {
        StringBuilder data = new StringBuilder();
        synchronized (lines) {
            // An empty buffer writes no file and starts no upload, so flush with nothing collected
            // does nothing.
            if (lines.isEmpty()) {
                return;
            }
            for (String line : lines) {
                data.append(line).append('\n');
            }
            // Lines are taken and cleared under the lock and written outside it, so events
            // reported during saveData go into the next batch.
            lines.clear();
        }
        saveData(data.toString());
        tryUpload();
    }

    @Override
    protected LogUploader createUploader() {
        return new LogUploader(context, config) {
            @Override
            protected HttpRequestBuilder buildRequest(List<String> fileContents) {
                StringBuilder body = new StringBuilder();
                for (String content : fileContents) {
                    body.append(content);
                }
                byte[] bytes = body.toString().getBytes();
                return HttpRequestBuilder.newBuilder().url(config.uploadUrl)
                        .method("POST", RequestBody.create(MediaTypeUtil.parse("text/plain; charset=utf-8"), bytes, bytes.length))
                        .build();
            }

            @Override
            protected boolean handleResult(HttpResponse response) {
                // Only a 2xx status counts as uploaded.
                return response.isSuccess();
            }

            @Override
            protected String getTag() {
                return getLogType();
            }

            @Override
            protected List<File> filterFiles(List<File> pendingFiles) {
                // At most batchSize files go per upload, from the front of the list: 120 pending
                // with batchSize 50 sends the first 50. The copy detaches the result from
                // pendingFiles.
                return new ArrayList<File>(pendingFiles.subList(0, Math.min(pendingFiles.size(), config.batchSize)));
            }
        };
    }

    @Override
    protected String getLogType() {
        return "stats";
    }
}
