/*
 * Downloads one request's file on a worker thread, writing into the request's part file and
 * renaming it to the target file once the copy ends. run first tries a cache-backed ExoPlayer data
 * source for ids containing ".mp4". If that attempt returns false, run falls back to a plain
 * OkHttp request. Both paths report bytes to the progress listener and the outcome to the
 * completion callback, and then the target is unbound from the manager. cancel may be called from
 * another thread: the copy loops check the volatile flag before each 1024-byte read, stop, and
 * skip the rename.
 */
package com.lanreza.starhalo.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.lanreza.starhalo.download.listener.DownloadCallback;
import com.lanreza.starhalo.download.listener.ProgressListener;
import com.lanreza.starhalo.download.target.Target2;
import com.lanreza.starhalo.helper.HttpClientHolder;
import com.lanreza.starhalo.player.UserAgentUtils;
import com.lanreza.starhalo.player.cache.VideoPreloader;
import com.lanreza.starhalo.player.datasource.DefaultDataSourceFactory;
import com.lanreza.starhalo.player.datasource.HttpDataSourceFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask2 implements Runnable{
    private DownloadTask request;
    private DownloadCallback callback;
    private ProgressListener progressListener;
    private DownloadManager2 manager;
    /**
     * Read by notifyProgress, which forwards progress only while the manager still binds this
     * target to the request URL.
     */
    private volatile Target2 target;
    /**
     * Set by cancel from another thread; volatile so the copy loops see it at their next chunk.
     */
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;
    /**
     * Latest counts copied from whichever loop is running; the total may be -1 when the cache or
     * server reports no length.
     */
    private long totalBytes;
    private long downloadedBytes;

    public DownloadTask2(DownloadTask request, DownloadManager2 downloadManager, Target2 target) {
        this.request = request;
        this.callback = request.getCompletionListener();
        this.progressListener = request.getProgressListener();
        this.manager = downloadManager;
        this.target = target;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        // A false result covers a URI parse failure, an exception or a missing target file; a
        // cancelled cache copy still returns true, so cancelling never triggers the direct
        // fallback.
        boolean downloaded = false;
        if (hasMp4Source()) {
            downloaded = downloadWithCache();
        }

        if (!downloaded) {
            downloadDirect();
        } else if (target != null) {
            manager.unbindPath(target);
        }
        // Set last, so isFinished turns true only after the callbacks and the unbinding above.
        finished = true;
    }

    private boolean hasMp4Source() {
        // Matches ".mp4" anywhere in the id, e.g. "clip.mp4?t=1" qualifies, while an empty or null
        // id skips the cache path.
        return request != null && !TextUtils.isEmpty(request.getFileId())
                && request.getFileId().contains(".mp4");
    }

    private boolean downloadWithCache() {
        Context context = BaseContext.getAppContext();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context,
                        new HttpDataSourceFactory(
                                HttpClientHolder.INSTANCE.getClient(),
                                UserAgentUtils.buildUserAgent(context, context.getPackageName())));
        // Reads go through the video preload cache, so bytes already cached for playback are
        // served from it and misses go to the HTTP factory.
        DataSource dataSource =
                new CacheDataSourceFactory(VideoPreloader.getCache(context), dataSourceFactory).createDataSource();

        long startTime = System.currentTimeMillis();
        Uri uri;

        try {
            uri = Uri.parse(request.getFileId());
        } catch (Exception e) {
            // A parse failure returns false so run falls back to the direct download.
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(request.getPartFile());
            DataSpec spec = new DataSpec(uri);
            // open returns the resolved length, which is C.LENGTH_UNSET when unknown, and it is
            // passed unchanged to the listener as the total.
            long contentLength = dataSource.open(spec);

            byte[] buffer = new byte[1024];
            int length = 0;
            long downloaded = 0;
            // Ends at C.RESULT_END_OF_INPUT or on cancel; cancel is only checked between chunks,
            // so one chunk already read is still written.
            while (!cancelled && (length = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                fos.write(buffer, 0, length);
                downloaded += length;

                downloadedBytes = downloaded;
                totalBytes = contentLength;
                // Update the progress.
                if (progressListener != null) {
                    progressListener.onProgress(this, downloaded, contentLength);
                }
            }
            // Closed before the rename so every written byte is in the file when it is moved.
            fos.close();
            if (!cancelled) {
                // Rename the part file.
                FileDeleteUtils.renameFile(request.getPartFile(), request.getTargetFile());

                if (callback != null) {
                    // The existence check runs only when a callback is set; with no callback the
                    // method returns true without checking the renamed file.
                    if (request.getTargetFile().exists()) {
                        callback.onComplete(this, request.getTargetFile());
                    } else {
                        // Returning false here sends run into downloadDirect, which fetches the
                        // file again.
                        return false;
                    }
                }
            }
            // Also runs after a cancel, so a cancelled download leaves no part file.
            request.getPartFile().delete();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here makes run retry with downloadDirect instead of reporting an
            // error.
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                // Runs on every exit, including the early return when the target file is missing.
                dataSource.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logged only when the method returns true; elapsed milliseconds since just before the URI
        // was parsed.
        Logger.logVerbose("FileDownloadTask", "using time = " + (System.currentTimeMillis() - startTime));
        return true;
    }


    /**
     * Every failure goes to callback.onError with its own state: STATE_RUNNING if the request
     * can't be built, STATE_PAUSED if the response is not successful, STATE_DONE if the target is missing
     * after rename, STATE_NONE on exceptions.
     */
    private void downloadDirect() {
        // build request
        Request okRequest;
        try {
            okRequest = new Request.Builder().url(request.getFileId())
                    .tag(buildKey(request)).build();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(this, DownloadState.STATE_RUNNING, e.getMessage());
            }
            // This return skips the unbindPath below, so the target is unbound here.
            if (target != null) {
                manager.unbindPath(target);
            }
            return;
        }

        Response response;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            response = HttpClient.execute(okRequest);
            if (response.isSuccessful()) {
                long contentLength;
                // Create resource.
                ResponseBody body = response.body();
                // contentLength is -1 when the response declares no length, and it is still
                // reported to the listener as the total.
                contentLength = body.contentLength();
                is = body.byteStream();
                fos = new FileOutputStream(request.getPartFile());
                byte[] buffer = new byte[1024];
                int length;
                long downloaded = 0;

                // read returns -1 at end of stream; cancel is checked before each read.
                while (!cancelled && (length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                    downloaded += length;

                    downloadedBytes = downloaded;
                    totalBytes = contentLength;
                    // Update the progress.
                    if (progressListener != null) {
                        progressListener.onProgress(this, downloaded, contentLength);
                    }
                }
                if (!cancelled) {
                    // Rename the part file.
                    FileDeleteUtils.renameFile(request.getPartFile(), request.getTargetFile());

                    if (callback != null) {
                        if (request.getTargetFile().exists()) {
                            callback.onComplete(this, request.getTargetFile());
                        } else {
                            callback.onError(this, DownloadState.STATE_DONE, response.toString());
                        }
                    }
                }
                // Also runs after a cancel, removing the partial file.
                request.getPartFile().delete();
            } else {
                if (callback != null) {
                    callback.onError(this, DownloadState.STATE_PAUSED, response.toString());
                }
                // Only the failed response is closed here; a successful one is released when its
                // byte stream is closed in the finally block.
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(this, DownloadState.STATE_NONE, e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(this, DownloadState.STATE_NONE, e.getMessage());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached after success, cancel or any caught failure, but not after the early return
        // above.
        if (target != null) {
            manager.unbindPath(target);
        }
    }

    // Tag attached to the HTTP request.
    private String buildKey(DownloadTask fileDownloadRequest) {
        // Concatenates the URL with the decimal hashCode of the file id, e.g. URL "u" and id "a"
        // give "u97"; a null id throws, which the caller reports as STATE_RUNNING.
        return fileDownloadRequest.getUrl() + fileDownloadRequest.getFileId().hashCode();
    }

    public DownloadTask getRequest() {
        return request;
    }

    private boolean isTargetCleared(Target2 target) {
        // True once the target reports itself cleared, e.g. a ViewTarget whose view was collected.
        if (target.isCleared()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isTargetStale(Target2 target) {
        String targetId = manager.getBoundPath(target);
        // Stale when the manager has no path bound to this target or binds it to a URL other than
        // this request's.
        return targetId == null || !targetId.equals(request.getUrl());
    }

    public void notifyProgress(int progress) {
        // Progress reaches the target only when it is set, not cleared and still bound to this
        // request's URL; the target's own return value is ignored.
        if (target != null && !isTargetCleared(target) && !isTargetStale(target)) {
            target.notifyProgress(progress);
        }
    }

    public void cancel() {
        // Only raises the flag; the running loop stops at its next chunk check and the part file
        // is deleted without a rename or a completion callback.
        cancelled = true;
    }
}
