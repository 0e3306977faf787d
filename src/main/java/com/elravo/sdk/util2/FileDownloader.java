/*
 * Fetches a URL with the SDK's HTTP request and stores the body at a path. The fetch runs either
 * on the calling thread or on a ThreadManager worker that passes the outcome to a BooleanCallback.
 * The body is written to path + ".tmp" and then renamed onto the target, so a write that fails
 * midway does not touch the target file.
 */
package com.elravo.sdk.util2;

import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a URL to a file (through a .tmp file renamed on success).
 */
public final class FileDownloader {

    /**
     * Passes -1 as maxBytes, so no size limit applies; the callback runs on the worker thread, not
     * on the caller's thread.
     */
    public static void downloadAsync(final String url, final String path, final BooleanCallback callback) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(download(url, path, -1L));
            }
        });
    }

    /** Blocking; maxBytes &gt; 0 refuses larger bodies. */
    public static boolean download(String url, String path, long maxBytes) {
        // A one-element array lets the anonymous callback set the result; it stays false on
        // failure, on a non-200 code and on an oversize body.
        final boolean[] result = new boolean[1];
        final File target = new File(path);
        final long limit = maxBytes;
        DefaultHttpRequest request = new DefaultHttpRequest();
        request.request = HttpRequestBuilder.newBuilder().url(url).build();
        request.execute(new HttpCallback() {
            @Override
            public void onFailure(HttpRequestBuilder request, HttpError error) {
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (response.code != 200) {
                    return;
                }
                try {
                    byte[] bytes = response.body.readBytes();
                    // With maxBytes 1000, a 1500-byte body is dropped and download returns false;
                    // a maxBytes of 0 or -1 accepts any size.
                    if (limit > 0 && bytes.length > limit) {
                        return;
                    }
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    File temp = new File(target.getPath() + ".tmp");
                    FileOutputStream out = new FileOutputStream(temp);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    result[0] = temp.renameTo(target);
                } catch (IOException e) {
                    result[0] = false;
                }
            }
        });
        // Returns whatever the callback stored before this line runs; false if it stored nothing.
        return result[0];
    }
}
