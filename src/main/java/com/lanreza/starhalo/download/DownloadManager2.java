/*
 * Coordinates file downloads. startDownload builds a DownloadTask with a partial and a final file
 * in the configured cache directory, wraps it in DownloadTask2, submits it to the configuration's
 * executor, and keeps it in tasks until it completes, fails or is cancelled. The manager's
 * internal completion and progress listeners receive task events, drop the bookkeeping and forward
 * to the caller's per-task callbacks. Target2 keys can be bound to URLs. getInstance creates both
 * the singleton and a default configuration rooted at CAMERA_DIR on demand.
 */
package com.lanreza.starhalo.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.lanreza.starhalo.download.listener.DownloadCallback;
import com.lanreza.starhalo.download.listener.ProgressListener;
import com.lanreza.starhalo.download.target.Target2;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.ui.dialog.ProgressDialog;
import com.lanreza.starhalo.ui.widget.DownloadProgressView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager2 {

    private static DownloadManager2 instance;

    public static final String DOWNLOAD_DIR = "WhatsAppSaver" + File.separator + "Download";
    public static final String CAMERA_DIR;

    /**
     * Title-based file names longer than this are cut to one character less than this value.
     */
    public static int getMaxFileNameLength(){
        return 87;
    }

    static {
        // Falls back to the fixed path if the public DCIM lookup throws.
        String dirname = "/mnt/sdcard/DCIM";
        try {
            dirname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }
        CAMERA_DIR = dirname + File.separator + "Camera";
    }

    private DownloadConfiguration configuration;
    /**
     * Guarded by synchronized(tasks) in startDownload, findTask, cancelTask and the completion
     * listener; the listener maps are synchronized maps, keyed by task.
     */
    private List<DownloadTask2> tasks = new ArrayList<>();
    private Map<DownloadTask2, DownloadCallback> completionListeners
            = Collections.synchronizedMap(new HashMap<>());
    private Map<DownloadTask2, ProgressListener> progressListeners
            = Collections.synchronizedMap(new HashMap<>());

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One URL per Target2 key; binding again under the same key overwrites it.
     */
    private Map<Integer, String> pathsByType = Collections.synchronizedMap(new HashMap<>());
    private Context context;

    /**
     * Not synchronized. Each call also installs a default configuration if none exists, so
     * checkInitialized passes for any caller that goes through here.
     */
    public static DownloadManager2 getInstance() {
        Context application = BaseContext.getAppContext();
        if (instance == null) {
            instance = new DownloadManager2(application);
        }
        if (instance.configuration == null) {
            DownloadConfiguration configuration = new DownloadConfiguration.Builder(application)
                    .setCacheDir(DownloadConfiguration.getDownloadDir(application, CAMERA_DIR))
                    .build();
            // init download config
            instance.setConfiguration(configuration);
        }
        return instance;
    }

    /**
     * Checks the title-based target name first, then an alternative name built from the url and
     * fileId's extension in the cache directory.
     */
    public boolean isDownloaded(String fileId, String url, int type, String title) {
        File file = getTargetFile(fileId, url, type, title);
        if (FileDeleteUtils.exists(file))
            return true;

        String targetFilePath =  configuration.getCacheDir() + File.separator + buildFileName(fileId, url);
        return FileDeleteUtils.exists(targetFilePath);
    }

    private String buildFileName(String fileId, String url){
        String fileExtension = FileDeleteUtils.getFileSuffix(fileId);
        return url + "_welike" + fileExtension;
    }

    private DownloadManager2(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void setConfiguration(DownloadConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("DownloadConfiguration can not be null.");
        }
        this.configuration = configuration;
    }

    private void checkInitialized() {
        if (configuration == null) {
            throw new IllegalStateException("Please call init() before use.");
        }
    }

    /**
     * Matches on both url and fileId; a null url is compared as "", and ctag must not be null.
     * startDownload calls it while holding the tasks lock.
     */
    public boolean isTaskRunning(String url, String ctag) {
        if (url == null) {
            url = "";
        }
        for (DownloadTask2 request : tasks) {
            DownloadTask task = request.getRequest();
            if (url.equals(task.getUrl()) && ctag.equals(task.getFileId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first task with this url, whatever its fileId.
     */
    public DownloadTask2 findTask(String url){
        if (url == null) {
            url = "";
        }
        synchronized (tasks){
            for (DownloadTask2 download : tasks) {
                if(url.equals(download.getRequest().getUrl())){
                    return download;
                }
            }
        }
        return null;
    }

    /**
     * Removing both listeners before the task finishes means the caller gets no completion
     * callback; the partial file is deleted and any failure is only logged. The not-started
     * progress event is posted after 200 ms even when no task was found, so the UI for progressUrl
     * resets either way.
     */
    public void cancelTask(String url, String progressUrl){
        try {
            DownloadTask2 request = findTask(url);
            if(request != null){
                request.cancel();
                completionListeners.remove(request);
                progressListeners.remove(request);
                synchronized (tasks){
                    tasks.remove(request);
                }
                FileDeleteUtils.delete(request.getRequest().getPartFile().getAbsolutePath());
            }
        }catch (Exception e){
            Logger.logError("DownloadManager","cancel failed: " + e.getLocalizedMessage());
        }
        ExecutorHolder.BackgroundExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ProgressDialog.ProgressEvent(progressUrl, DownloadProgressView.DOWNLOAD_STATUS_NOT_START, 0));
            }
        },200L);
    }

    /**
     * The whole body holds the tasks lock, so the duplicate check and the add happen together. A
     * repeat request for the same url and ctag returns silently and its callbacks are not
     * registered.
     */
    public void startDownload(int subCtype, String url, String ctag, String title, Target2 target,
                              DownloadCallback completionListener, ProgressListener progressListener) {
        checkInitialized();
        synchronized (tasks) {
            if (isTaskRunning(url, ctag)) {
                return;
            }
            File tempFile = getPartFile(ctag, url, subCtype);
            File targetFile = getTargetFile(ctag, url, subCtype,title);
            // The task gets the manager's internal listeners; the caller's callbacks are stored in
            // the maps below and reached through them.
            DownloadTask task = new DownloadTask(url, ctag, tempFile, targetFile, taskCompletionListener, taskProgressListener);
            DownloadTask2 request = new DownloadTask2(task, this, target);
            tasks.add(request);

            if (completionListener != null) {
                completionListeners.put(request, completionListener);
            }
            if (progressListener != null) {
                progressListeners.put(request, progressListener);
            }
            if (target != null) {
                bindPath(target, task.getUrl());
            }
            configuration.getExecutor().execute(request);
        }
    }

    /**
     * Each handler removes the task's callback and entry before notifying, so a task produces at
     * most one completion call. If task.isFinished() reports true the callback runs on the current
     * thread, otherwise it is posted to the main thread.
     */
    private DownloadCallback taskCompletionListener = new DownloadCallback() {

        @Override
        public void onError(final DownloadTask2 task, final int errorCode, final String errorMsg) {
            final DownloadCallback callback = completionListeners.remove(task);
            progressListeners.remove(task);
            synchronized (tasks) {
                tasks.remove(task);
            }
            if (callback != null) {
                if (task.isFinished()) {
                    callback.onError(task, errorCode, errorMsg);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(task, errorCode, errorMsg);
                        }
                    });
                }
            }
        }

        @Override
        public void onComplete(final DownloadTask2 task, final File targetFile) {
            final DownloadCallback callback = completionListeners.remove(task);
            progressListeners.remove(task);
            synchronized (tasks) {
                tasks.remove(task);
            }
            if (callback != null) {
                if (task.isFinished()) {
                    callback.onComplete(task, targetFile);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(task, targetFile);
                        }
                    });
                }
            }
        }
    };

    private ProgressListener taskProgressListener = new ProgressListener() {
        @Override
        public void onProgress(final DownloadTask2 task, final long downloadedBytes, final long totalBytes) {
            final ProgressListener callback = progressListeners.get(task);
            if (callback != null) {
                float ratio = (float) downloadedBytes / (totalBytes == 0 ? 1 : totalBytes);
                final int percent = (int) (ratio * 100);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.notifyProgress(percent);
                        callback.onProgress(task, downloadedBytes, totalBytes);
                    }
                });
            }
        }
    };

    public void bindPath(Target2 target, String url) {
        pathsByType.put(target.getKey(), url);
    }

    public void unbindPath(Target2 target) {
        pathsByType.remove(target.getKey());
    }

    public String getBoundPath(Target2 target) {
        return pathsByType.get(target.getKey());
    }

    /**
     * Replaces / \ : * ? | " < > whitespace and # in the title with "_", cuts it to 86 characters
     * if it exceeds 87, and appends url.hashCode(); "My clip?" becomes "My_clip_" plus the hash.
     * With no title, the hash of ctag is used instead. The fixed marker and ctag's extension are
     * then appended.
     */
    private String buildFileNameFor(String ctag, String url, String title) {
        String extension = FileDeleteUtils.getFileSuffix(ctag);
        if (!TextUtils.isEmpty(title)) {
            String filePrefix = title.replaceAll("[/\\\\:*?|\"<>\\s#]", "_");
            if(filePrefix.length() > getMaxFileNameLength()){
                filePrefix = filePrefix.substring(0, getMaxFileNameLength() - 1);
            }
            if(url != null)
                filePrefix = filePrefix + url.hashCode();
            title = filePrefix;
        } else if (!TextUtils.isEmpty(ctag)) {
            title = "" + ctag.hashCode();
        }
        return title + "_welike" + extension;
    }

    /**
     * The partial file's name comes from the url plus the fixed marker; the directory is created
     * if needed.
     */
    private File getPartFile(String ctag, String url, int subCtype) {
        File dir = getDir(subCtype);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = url + "_welike";
        return new File(dir, path);
    }

    /**
     * 获取目标文件
     */
    private File getTargetFile(String ctag, String url, int subCtype, String title) {
        File dir = getDir(subCtype);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String path = buildFileNameFor(ctag, url, title);

        return new File(dir, path);
    }

    /**
     * Same name as getTargetFile, but returns a path string and does not create the directory.
     */
    private String getTargetPath(String bizId, String url, int subCtype, String title) {
        String dirPath = getDirPath(subCtype);
        String path = buildFileNameFor(bizId, url, title);
        return dirPath + File.separator + path;
    }

    /**
     * 返回Path
     */
    public String getDirPath(int subCtype) {
        File dir = getDir(subCtype);
        return dir.getAbsolutePath();

    }

    public File getDefaultDir() {
        return getDir(0);
    }

    /**
     * The subtype is ignored; every file goes to the configured cache directory.
     */
    private File getDir(int subCtype) {
        return configuration.getCacheDir();
    }

    /**
     * Returns null when the entity, its resource item or a repost's original post is missing. For
     * a repost, the URL comes from the reposted post; the rest comes from the entity's download
     * id, type code and title.
     */
    public String getDownloadPath(BaseContentEntity entity) {
        if (entity == null || entity.getResourceItem() == null)
            return null;
        String url;
        if(BaseContentEntity.isRepostType(entity)){
            PostEntity post = entity.getResourceItem().getRepostData();
            if(post == null) {
                return null;
            }
            url = post.getResourceItem().getDownloadUrl();
        }else {
            url = entity.getResourceItem().getDownloadUrl();
        }
        return getTargetPath(url, entity.getDownloadId(), FileTypes.toTypeCode(entity.getSubCtype()), entity.getTitle());
    }

}
