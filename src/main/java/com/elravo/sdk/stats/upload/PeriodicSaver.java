/*
 * Turns a subclass's collected data into files and drives their upload through an UploadScheduler.
 * trySave either saves at once or arms message 1001, tryUpload either uploads or arms message
 * 1002, and TimerHandler turns those messages into saveNow and upload. saveData writes text as a
 * millisecond-named file under filesDir/dirName/yyyy-MM-dd, and upload queues an UploadTask that
 * sends those files.
 */
package com.elravo.sdk.stats.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 负责周期性的保存和上传日志的类。
 *
 */
public abstract class PeriodicSaver {
    protected UploadConfig config;
    protected BusinessContext context;
    protected LogUploader uploader;
    protected TimerHandler handler;
    /**
     * Both start at 0, so the elapsed-time checks in trySave and tryUpload fail until a first save
     * or upload has happened.
     */
    private long lastSaveTime;
    private long lastUploadTime;
    private UploadScheduler scheduler;
    protected static final String TAG = "d";

    /**
     * createUploader runs inside this constructor, before the subclass's own field initializers,
     * so any subclass field it reads still holds its default.
     */
    public PeriodicSaver(BusinessContext context, UploadConfig config) {
        this.context = context;
        this.config = config;
        scheduler = new UploadScheduler(context, config, createUploader());
    }

    /**
     * 满足条件时立即保存，否则延迟保存
     */
    public final void trySave() {
        // Saves now if more than getSendIntervalMillis (60,000 ms by default) has passed since the
        // last save, or when shouldSave says so.
        if ((lastSaveTime > 0 && System.currentTimeMillis() - lastSaveTime > config.getSendIntervalMillis()) || shouldSave()) {
            saveNow();
        } else {
            // The hasMessages check keeps at most one delayed save pending.
            if (!getHandler().hasMessages(1001)) {
                getHandler().sendEmptyMessageDelayed(1001, config.getSendIntervalMillis());
            }
        }
    }

    private void saveNow() {
        lastSaveTime = System.currentTimeMillis();
        onSave();
    }

    protected final boolean saveData(String data) {
        getLogType();
        (new String[1])[0] = "doSaveData";

        // 获取存储文件目录。
        File dirPath = new File(BusinessContext.getAppContext().getFilesDir() + File.separator + config.dirName);
        if (!dirPath.exists() && !dirPath.mkdirs()) {
            return false;
        }

        String dirName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        File dirFile = new File(dirPath.getPath(), dirName);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            return false;
        }

        // 检查文件数量，如果到达上限，则删除一部分文件后，再创建日志。
        scheduler.trimFiles(dirFile);

        // 保存文件。
        File waitUploadLogFile = new File(dirFile.getPath(), String.valueOf(System.currentTimeMillis()));
        // Two saves in the same millisecond get the same name; the earlier file is replaced.
        if (waitUploadLogFile.exists()) {
            FileUtils.deleteFilePath(waitUploadLogFile.getPath());
        }

        // Writing under a .bak name and renaming afterwards means the scheduler, which skips .bak
        // files, never picks up a half-written log.
        File temp = new File(waitUploadLogFile.getParent(), waitUploadLogFile.getName() + ".bak");

        boolean isSuc = FileUtils.writeFile(temp, data, false);
        if (isSuc) {
            temp.renameTo(waitUploadLogFile);
        } else {
            temp.delete();
        }

        String[] logArgs = {"save file", "file path:" + waitUploadLogFile.getPath(), "save result:" + isSuc};

        return isSuc;
    }

    /**
     * 尝试上传日志
     */
    protected final void tryUpload() {
        // Uses getSaveIntervalMillis; before any upload this call only arms message 1002.
        if (lastUploadTime > 0 && System.currentTimeMillis() - lastUploadTime > config.getSaveIntervalMillis()) {
            upload();
        } else {
            if (!getHandler().hasMessages(1002)) {
                getHandler().sendEmptyMessageDelayed(1002, config.getSaveIntervalMillis());
            }
        }
    }

    protected void upload() {
        getLogType();
        (new String[1])[0] = "upload data";

        UploadScheduler scheduler = this.scheduler;

        // Keeps at most two waiting tasks: with [A, B] queued, A is dropped and the queue becomes
        // [B, new].
        if (scheduler.taskQueue.size() >= 2) {
            scheduler.taskQueue.poll();
        }
        scheduler.taskQueue.offer(scheduler.new UploadTask());
        // runNext starts the head task only when no upload is in progress.
        scheduler.runNext();
        lastUploadTime = System.currentTimeMillis();
    }

    /**
     * Created lazily on the first thread that schedules a message: on its Looper, or on the main
     * Looper when that thread has none (a pool thread).
     */
    private TimerHandler getHandler() {
        if (handler == null) {
            handler = new TimerHandler();
        }
        return handler;
    }

    protected abstract boolean shouldSave();

    protected abstract void onSave();

    protected abstract LogUploader createUploader();

    protected abstract String getLogType();

    final class TimerHandler extends Handler {
        public TimerHandler() {
            super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message message) {
            // 1001 and 1002 are the messages armed by trySave and tryUpload.
            if (1001 == message.what) {
                saveNow();
            } else if (1002 == message.what) {
                upload();
            }
        }
    }
}
