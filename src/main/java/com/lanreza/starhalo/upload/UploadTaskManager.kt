/*
 * Keeps one UploadTask for each ContentUpload, creates it on first use, and sends callers' start,
 * cancel, listener and status queries to it. Which task class is created depends on the upload's
 * content type; when that type is empty it is guessed from the file path and written back onto the
 * upload. Each task gets a listener that drops it from the cache once its post succeeds, and
 * cancelling marks the task cancelled and deletes the upload's database row on a background
 * thread.
 */
package com.lanreza.starhalo.upload

import android.text.TextUtils
import com.ixnobex.library.base.util.ExecutorHolder
import com.lanreza.starhalo.account.StatusLoader
import com.lanreza.starhalo.app.StarHaloApplication
import com.lanreza.starhalo.db.AppDatabase
import com.lanreza.starhalo.db.ContentUpload
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.ui.home.FeedReporter

object UploadTaskManager {

    /**
     * The map is keyed by the ContentUpload object itself, so lookups depend on that class's
     * equals and hashCode.
     */
    private val tasks = HashMap<ContentUpload, UploadTask>()

    /**
     * Does nothing if the task is already running or already done, so calling it twice does not
     * send a second report or start a second upload. Retries and first attempts are reported as
     * different events.
     */
    fun startUpload(upload: ContentUpload?, isRetry: Boolean, pageReferer: String) {
        if (upload == null) {
            return
        }
        val uploadTask = getTask(upload)
        if (uploadTask.isInProgress || uploadTask.isCompleted) {
            return
        }
        if (isRetry) {
            FeedReporter().reportUploadFailReupload(pageReferer, upload.tagHash, upload.tagsEn, upload.contentType)
        } else {
            FeedReporter().reportUploadStart(upload.tagHash, upload.tagsEn, upload.contentType)
        }
        uploadTask.start()
    }

    /**
     * Cancelling leaves the task in the map. The flag stops its steps that check cancelled, and
     * the database row is deleted separately on the background executor.
     */
    fun cancelUpload(upload: ContentUpload?) {
        if (upload == null) {
            return
        }
        val uploadTask: UploadTask? = tasks.get(upload)
        if (uploadTask != null) {
            uploadTask.cancelled = true
        }
        ExecutorHolder.backgroundExecutor.execute(DeleteUploadRunnable(upload))
    }

    /**
     * Listener calls and state queries go through getTask, so asking about an upload that has no
     * task yet creates one, and an unknown content type throws.
     */
    fun addListener(contentUpload: ContentUpload, listener: UploadCallback) {
        getTask(contentUpload).addListener(listener)
    }

    fun removeListener(contentUpload: ContentUpload, listener: UploadCallback) {
        getTask(contentUpload).removeListener(listener)
    }

    fun getState(contentUpload: ContentUpload): Int {
        return getTask(contentUpload).status
    }

    fun getProgress(contentUpload: ContentUpload): Int {
        return getTask(contentUpload).progress
    }

    fun isUploading(contentUpload: ContentUpload): Boolean {
        return getTask(contentUpload).isInProgress
    }

    fun isFinished(contentUpload: ContentUpload): Boolean {
        return getTask(contentUpload).isCompleted
    }

    private fun getTask(upload: ContentUpload): UploadTask {
        var uploadTask = tasks.get(upload)
        if (uploadTask == null) {
            uploadTask = createTask(upload)
            tasks.put(upload, uploadTask)
        }
        return uploadTask
    }

    /**
     * An empty contentType becomes "video" or "picture" depending on the file path. Any type other
     * than the five listed ones throws a RuntimeException, which reaches whoever called getTask.
     */
    private fun createTask(upload: ContentUpload): UploadTask {
        val uploadTask: UploadTask
        if (TextUtils.isEmpty(upload.contentType)) {
            upload.contentType = if (StatusLoader.isVideoFile(upload.contentFilePath)) "video" else "picture"
        }

        uploadTask = when (upload.contentType) {
            "video" -> VideoUploadTask(upload)
            "picture" -> PhotoUploadTask(upload)
            "repost" -> RepostUploadRetry(upload)
            "poll" -> PollUploadTask(upload)
            "text" -> EmptyUploadTask(upload)
            else -> {
                throw RuntimeException("Illegal contentType ${upload.contentType} !");
            }
        }
        // This removal listener is attached to every created task, so a task that succeeded is
        // rebuilt fresh the next time that upload is looked up.
        uploadTask.addListener(TaskRemovalListener(upload))
        return uploadTask
    }

    // Forgets the cached task once its post has been published.
    private class TaskRemovalListener(private val upload: ContentUpload) : UploadCallback {
        override fun onStatusChanged(status: Int) {}

        override fun onProgress(progress: Int) {}

        override fun onPostSuccess(info: PostEntity) {
            tasks.remove(upload)
        }

        override fun onItemCreated(itemId: String) {
        }
    }

    /**
     * Deletes the upload's row on the background executor. Errors are only printed, so a failed
     * delete is not reported to anyone.
     */
    private class DeleteUploadRunnable(private val upload: ContentUpload) : Runnable {
        override fun run() {
            try {
                AppDatabase.getInstance(StarHaloApplication.getInstance()).contentUploadDao().delete(upload)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
