/*
 * Runs comment image uploads as a process-wide singleton, tracking a status, progress and retry
 * count for each ContentUpload. startUpload claims the upload under the lock, then hashes the file
 * in the background and calls checkUpload. A check answered 206 triggers a PUT of the file to the
 * returned URL and then a second check; a check answered 1 completes the upload. Each state change
 * is pushed to the upload's single listener on the main thread. Shared maps are touched only
 * inside synchronized methods or blocks, while network work runs on background threads or OkHttp
 * callbacks.
 */
package com.ixnobex.feature.comment.logic.upload;

import android.text.TextUtils;
import android.util.Log;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.logic.entity.ContentUpload;
import com.ixnobex.feature.comment.publish.entity.CheckUploadEntity;
import com.ixnobex.feature.network.okhttp.HttpManager;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.FileMd5Utils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Status values follow UploadState: 0 waiting, 1 uploading, 2 completed, 3 failed. Progress runs 5
 * at start, 10 before the PUT, 10 to 90 during it, 95 on the final check and 100 when done.
 */
public class UploadManager {

    private static final UploadManager instance = new UploadManager();
    /**
     * The map is keyed by ContentUpload, so lookups depend on its equals and hashCode. Entries are
     * added but never removed in this class.
     */
    private HashMap<ContentUpload, UploadState> states = new HashMap<>();
    /**
     * Created lazily by addListener. Entries are removed when an upload completes or fails.
     */
    private HashMap<ContentUpload, UploadListener> listeners;

    public static UploadManager getInstance() {
        return instance;
    }

    /**
     * Keeps one listener per upload, so a second call replaces the first. The listener is told the
     * current progress and status on the main thread right away, or 0 and 0 when the upload has no
     * state yet. It is dropped once it has been told that the upload completed or failed.
     */
    public synchronized void addListener(ContentUpload upload, UploadListener listener) {
        if(listeners == null)
            listeners = new HashMap<>();

        listeners.put(upload, listener);

        UploadState state = states.get(upload);
        ExecutorHolder.BackgroundExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(state != null){
                    listener.onProgress(state.progress);
                    listener.onStatus(state.status);
                }else{
                    listener.onProgress(0);
                    listener.onStatus(0);
                }
            }
        });

    }

    /**
     * An upload with no state counts as not cancelled.
     */
    public synchronized boolean isCancelled(ContentUpload upload) {
        UploadState state = states.get(upload);
        if(state != null)
            return state.cancelled;

        return false;
    }

    /**
     * setStarted resets retryCount to 0 and each checkUpload adds one. The first three checks pass
     * (0, 1, 2), and a fourth would see 3 and fail with "overtime".
     */
    public synchronized boolean isRetryExceeded(ContentUpload upload) {
        UploadState state = states.get(upload);
        if(state != null)
            return state.retryCount > 2;

        return false;
    }

    /**
     * Notifying before removing the listener matters: notifyProgress looks the listener up, so
     * reversing the two calls would report nothing.
     */
    private synchronized void setCompleted(ContentUpload upload) {
        UploadState state = states.get(upload);
        if(state == null){
            state = new UploadState();
            states.put(upload, state);
        }

        state.status = 2;// completed
        state.progress = 100;
        notifyProgress(upload, state);
        if(listeners != null)
            listeners.remove(upload);
    }

    /**
     * As in setCompleted, the final status goes out before the listener is dropped. The reason is
     * only logged here, not passed to onFailure.
     */
    private synchronized void setFailed(ContentUpload upload, String reason) {
        UploadState state = states.get(upload);
        if(state == null){
            state = new UploadState();
            states.put(upload, state);
        }

        state.status = 3;// failed
        state.progress = 0;
        notifyProgress(upload, state);
        if(listeners != null)
            listeners.remove(upload);

        Log.e("UploadManager", "upload failed reason : " + reason + "; path :" + upload.getContentFilePath());
    }

    /**
     * The posted Runnable reads state fields when it runs on the main thread, so it reports the
     * values current at that moment, not at the time of posting.
     */
    private synchronized void notifyProgress(ContentUpload upload, UploadState state) {
        if(listeners == null)
            return;

        UploadListener listener = listeners.get(upload);
        if(listener == null)
            return;

        ExecutorHolder.BackgroundExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(state.progress);
                listener.onStatus(state.status);
            }
        });
    }

    private synchronized void notifyFailure(ContentUpload upload, String reason) {
        if(listeners == null)
            return;

        UploadListener listener = listeners.get(upload);
        if(listener == null)
            return;

        ExecutorHolder.BackgroundExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(reason);
            }
        });
    }

    /**
     * Resetting retryCount here gives every fresh start the full three checks, even after an
     * earlier failure.
     */
    private synchronized void setStarted(ContentUpload upload) {
        UploadState state = states.get(upload);
        if(state == null){
            state = new UploadState();
            states.put(upload, state);
        }

        state.status = 1;// started
        state.progress = 5;
        state.retryCount = 0;
        notifyProgress(upload, state);
    }

    private synchronized void incrementRetry(ContentUpload upload) {
        UploadState state = states.get(upload);
        if(state == null){
            state = new UploadState();
            states.put(upload, state);
        }

        state.retryCount += 1;
    }

    /**
     * Progress updates for an upload without state are ignored rather than creating one.
     */
    private synchronized void setProgress(ContentUpload upload, int progress) {
        UploadState state = states.get(upload);
        if(state == null){
            return;
        }
        state.progress = progress;
        notifyProgress(upload, state);
    }

    /**
     * Callers may invoke this repeatedly: while an upload is in flight (1) or completed (2)
     * further calls return at once. A waiting (0) or failed (3) upload is started again.
     */
    public void startUpload(ContentUpload upload, String vid, boolean isReply, String commentNum) {
        if(upload == null){
            return;
        }

        synchronized (this) {
            UploadState state = states.get(upload);
            if(state != null){
                if(state.status == 2 || state.status == 1 ){
                    return;
                }
            } else {
                state = new UploadState();
                states.put(upload, state);
            }
            // Marking status 1 inside the lock, before the background work, makes a concurrent
            // second call return early instead of starting a duplicate upload.
            state.status = 1;// started
        }

        ExecutorHolder.BackgroundExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The file check and hashing run off the main thread. A missing file fails with
                // "filenone" before setStarted, so no start progress is reported.
                File file = new File(upload.getContentFilePath());
                if(!file.exists()){
                    setFailed(upload, "filenone");
                    return;
                }
                // If hashing throws, md5 stays null and the check still goes ahead with a null
                // filemd5.
                String md5 = null;
                try {
                    md5 = FileMd5Utils.getMd5(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setStarted(upload);
                checkUpload(upload, vid, md5, null, file.length());
            }
        });

    }

    /**
     * Each call is one check round. The cancel test comes first, then the retry limit, then the
     * counter increment, so a cancelled upload neither fails nor consumes a retry.
     */
    private void checkUpload(ContentUpload upload, String vid, String md5, String md5_name, long file_size) {
        if(isCancelled(upload))
            return;

        if(isRetryExceeded(upload)) {
            setFailed(upload, "overtime");
            return;
        }

        incrementRetry(upload);

        UserEntity user = ServiceLocator.get(UserService.class).getUser();
        CheckUploadRequest request = CheckUploadRequest.create(vid, user != null ? user.getUid() : null, FileDeleteUtils.getFileExtension(upload.getContentFilePath()), md5_name, md5, file_size, new NetworkRequest2.ResponseCallback<BaseRequestEntity<CheckUploadEntity>>() {
            @Override
            public void onSuccess(BaseRequestEntity<CheckUploadEntity> response, Object tag, boolean isCache) {
                Log.d("UploadManager", "CheckUploadRequest onResponseSuccess :" + response.toString());
                if(isCancelled(upload))
                    return;

                // Status 206 with data means the file must be sent. The PUT runs on a background
                // thread because uploadFile blocks until the server answers.
                if(response.getStatus() == 206 && response.getData() != null){
                    setProgress(upload, 10);
                    ExecutorHolder.BackgroundExecutor.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if(!TextUtils.isEmpty(response.getData().getUrl_put())){
                                boolean isSuccess = uploadFile(response.getData().getUrl_put(), upload);
                                if (isCancelled(upload))
                                    return;
                                // On a failed PUT, uploadFile has already called setFailed, so
                                // nothing more is done here. A cancel during the PUT returns
                                // without any status change.
                                if(isSuccess){
                                    setProgress(upload, 90);
                                    // The recheck passes the server's file name as md5_name, so
                                    // the second CheckUploadRequest carries filename and counts
                                    // against the same retry limit.
                                    checkUpload(upload, vid, md5, response.getData().getFilename(), file_size);
                                }
                            } else {
                                setFailed(upload, "serverreject");
                            }
                        }
                    });
                } else if(response.getStatus() == 1 && response.getData() != null){
                    setProgress(upload, 95);
                    onUploadComplete(response.getData().getFilename(), upload);
                } else {
                    setFailed(upload, "serverreject");
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                // Transport errors end the upload at once with a classified reason. No retry
                // happens on this path.
                setFailed(upload, classifyError(e));
            }
        });

        request.execute();
    }

    /**
     * A SocketTimeoutException maps to "overtime", a ConnectException or ProtocolException to
     * "noInternet", and anything else, null included, to "other".
     */
    private String classifyError(Exception e) {
        if (e != null && e instanceof SocketTimeoutException)
            return "overtime";
        if (e != null && (e instanceof ConnectException || e instanceof ProtocolException))
            return "noInternet";
        return "other";
    }

    /**
     * Runs synchronously on the caller's thread and returns true only for an HTTP 200 answer.
     * Every false result except a cancel has already marked the upload failed.
     */
    public boolean uploadFile(String url, ContentUpload upload) {
        if(isCancelled(upload))
            return false;

        File file = new File(upload.getContentFilePath());

        RequestBody fileRequest = new RequestBody() {
            @Override
            public MediaType contentType() {
                // No content type is declared for the PUT body.
                return null;
            }

            @Override
            public long contentLength() throws IOException {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    long contentLength = contentLength();
                    long totalRead = 0;
                    long read;
                    // Reads at most 8192 bytes per pass and emits after each one, so progress
                    // follows bytes actually handed to the sink.
                    while ((read = source.read(bufferedSink.buffer(), 8192L)) != -1) {
                        totalRead += read;
                        bufferedSink.emit();
                        // the file transfer covers progress 10..90
                        int progress = (int) (10 + (totalRead * 80) / contentLength);
                        setProgress(upload, progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Non-IOExceptions are wrapped because writeTo may only throw IOException to
                    // OkHttp.
                    if (e instanceof IOException)
                        throw (IOException) e;
                    throw new IOException(e);
                } finally {
                    // The file source is closed on every exit path, including the exception paths.
                    Util.closeQuietly(source);
                }
            }
        };

        Request request = new Request.Builder()
                .url(url)
                .put(fileRequest)
                .build();

        // A new client is built for each upload with a long 300-second write timeout for large
        // files. HttpManager's configurator is applied to the builder before build so the shared
        // settings reach this client too.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS);

        HttpManager.getInstance().applyConfigurator(clientBuilder);

        OkHttpClient client =  clientBuilder.build();

        try {
            Call call = client.newCall(request);
            Response response = call.execute();
            boolean ok = response != null && response.code() == 200;
            // The response is closed right after its code is read, since the body is not needed.
            Util.closeQuietly(response);
            if(ok){
                return true;
            }else {
                // Any non-200 answer is reported as "serverreject".
                setFailed(upload, response != null ? "serverreject" : "other");
                return false;
            }
        } catch (IOException e) {
            setFailed(upload, classifyError(e));
            e.printStackTrace();
            return false;
        }
    }

    /**
     * md5_name reaches the listener through onFailure before setCompleted runs. The order matters
     * because setCompleted removes the listener.
     */
    private void onUploadComplete(String md5_name, ContentUpload upload) {
        notifyFailure(upload, md5_name);
        setCompleted(upload);
    }

    /**
     * Callbacks arrive on the main thread. onStatus receives the UploadState status codes, and
     * onProgress receives values from 0 to 100.
     */
    public interface UploadListener {
        void onProgress(int progress);
        void onFailure(String reason);
        void onStatus(int status);
    }

    /**
     * Mutable holder shared by the methods above. It is read and written only while the manager's
     * lock is held, although posted Runnables read it later on the main thread.
     */
    public static class UploadState {
        public int status; //0等待中；1上传中；2上传完成；3上传失败；
        /**
         * Read by isCancelled, which every stage of the upload consults before going on.
         */
        public boolean cancelled;
        /**
         * Counts check requests since the last setStarted and is compared against the limit in
         * isRetryExceeded.
         */
        public int retryCount;
        public int progress;
    }
}
