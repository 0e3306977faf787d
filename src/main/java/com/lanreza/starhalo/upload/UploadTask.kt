/*
 * Serves as the shared base for content uploads: a subclass implements start, reports progress
 * through markUploading and updateProgress, and finally calls notifyUpload. On success
 * notifyUpload reports the new item id, marks the task completed, shows UploadFinishFloat and
 * fetches the created post. Rejections and errors go through reportRejected, which sets the failed
 * state. The listener list is the shared state: every access locks on it, and every notification
 * except the initial one in addListener is posted to the main thread.
 */
package com.lanreza.starhalo.upload

import android.text.TextUtils
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.GsonUtils
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.library.base.util.ExecutorHolder
import com.lanreza.starhalo.app.StarHaloApplication
import com.lanreza.starhalo.db.AppDatabase
import com.lanreza.starhalo.db.ContentUpload
import com.lanreza.starhalo.entity.NotifyUploadEntity
import com.lanreza.starhalo.entity.PhotosUploadItem
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.entity.VideoEntity
import com.lanreza.starhalo.event.ResetEvent
import com.lanreza.starhalo.api.NotifyUploadRequest
import com.lanreza.starhalo.api.PostListRequest
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.utils.Base64Util
import java.io.File

/**
 * Base class for upload tasks.
 * Manages status, progress, listeners, and the common post-upload steps:
 * notify the server, mark the task completed, fetch the post info and
 * hand it to the listeners.
 */
abstract class UploadTask(val contentUpload: ContentUpload) {

    /**
     * The setter is private, so only the protected helpers below change the status; the three
     * boolean properties derive from it.
     */
    var status: Int = 0   // 0 = idle, 1 = uploading, 2 = completed, 3 = failed
        private set
    var progress: Int = 0
        private set
    /**
     * This flag is checked only at the start of notifyUpload and fetchPostAndRetry, so a request
     * already in flight still runs its callbacks.
     */
    var cancelled: Boolean = false
    private val listeners = mutableListOf<UploadCallback>()

    /**
     * True for both 0 and 3, so a task that has never run and one that failed report the same
     * value here.
     */
    val isIdleOrFailed: Boolean get() = status == 0 || status == 3
    val isCompleted: Boolean get() = status == 2
    val isInProgress: Boolean get() = status == 1

    abstract fun start()

    /**
     * For picture content, counts gif items apart from other photos in the photosOpt JSON. For
     * example, three items with one gif give photoCount 2 and gifCount 1, while a null or empty
     * list leaves both at 0. It then sends the failure report, sets status 3 and progress 0, and
     * notifies listeners.
     */
    protected fun reportRejected(reason: String, reasonExt: String) {
        var photoCount = 0
        var gifCount = 0
        if (contentUpload.contentType == "picture") {
            val photos: List<PhotosUploadItem>? = GsonUtils.gson.fromJson(
                contentUpload.photosOpt,
                object : TypeToken<List<PhotosUploadItem>>() {}.type
            )
            if (!photos.isNullOrEmpty()) {
                photos.forEach { item ->
                    if (item.type == "gif") gifCount++ else photoCount++
                }
            }
        }
        FeedReporter().reportUploadFail(
            contentUpload.tagHash, contentUpload.tagsEn,
            contentUpload.contentType, reason, reasonExt, photoCount, gifCount
        )
        status = 3
        progress = 0
        notifyListeners()
    }

    /**
     * Status and progress are set before the database delete is queued, so listeners see 2 and 100
     * whatever happens to the delete. Errors from the delete are only printed.
     */
    protected fun markCompleted() {
        status = 2
        progress = 100
        ExecutorHolder.runOnIoThread {
            try {
                AppDatabase.getInstance(StarHaloApplication.getInstance())
                    .contentUploadDao().delete(contentUpload)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        notifyListeners()
        LiveEventBus.get().with("UploadPostEvent").setValue(ResetEvent())
    }

    /**
     * Progress starts at 5 rather than 0 when the upload begins.
     */
    protected fun markUploading() {
        status = 1
        progress = 5
        notifyListeners()
    }

    /**
     * Each call also forces status 1, so a progress report moves the task back to uploading from
     * any state.
     */
    protected fun updateProgress(value: Int) {
        Log.e("yhtyht", "progress = $value")
        progress = value
        status = 1
        notifyListeners()
    }

    /**
     * The runnable reads progress and status when it runs on the main thread, not when it is
     * queued. As a result, quick successive updates can deliver only the latest values. Each
     * listener receives onProgress before onStatusChanged.
     */
    private fun notifyListeners() {
        ExecutorHolder.runOnMainThread {
            synchronized(listeners) {
                listeners.forEach {
                    it.onProgress(progress)
                    it.onStatusChanged(status)
                }
            }
        }
    }

    /**
     * Counts gif and other photos the same way as reportRejected, sends a success report with the
     * item id, and then tells listeners on the main thread.
     */
    protected fun notifyItemId(itemId: String) {
        var photoCount = 0
        var gifCount = 0
        if (contentUpload.contentType == "picture") {
            val photos: List<PhotosUploadItem> = GsonUtils.gson.fromJson(
                contentUpload.photosOpt,
                object : TypeToken<List<PhotosUploadItem>>() {}.type
            )
            photos.forEach { item ->
                if (item.type == "gif") gifCount++ else photoCount++
            }
        }
        FeedReporter().reportUploadSucc(
            contentUpload.tagHash, contentUpload.tagsEn, itemId,
            contentUpload.contentType, photoCount, gifCount
        )
        ExecutorHolder.runOnMainThread {
            synchronized(listeners) {
                listeners.forEach { it.onItemCreated(itemId) }
            }
        }
    }

    protected fun notifyPostReady(post: PostEntity) {
        ExecutorHolder.runOnMainThread {
            synchronized(listeners) {
                listeners.forEach { it.onPostSuccess(post) }
            }
        }
    }

    /**
     * Duplicates are ignored. A newly added listener immediately receives the current progress and
     * status on the calling thread, while holding the lock.
     */
    fun addListener(listener: UploadCallback?) {
        if (listener == null) return
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
                listener.onProgress(progress)
                listener.onStatusChanged(status)
            }
        }
    }

    /**
     * Removing null or a listener that was never added leaves the list unchanged.
     */
    fun removeListener(listener: UploadCallback?) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * Notify server that upload is done, then fetch post info.
     */
    protected fun notifyUpload(fileName: String, pollOpt: String, itemRid: String, opt: String) {
        if (cancelled) return

        // When a thumbnail path is set, the file is sent Base64-encoded; otherwise an empty string
        // is passed.
        val imageBase = when {
            !TextUtils.isEmpty(contentUpload.thumbFilePath) -> {
                val file = File(contentUpload.thumbFilePath)
                Base64Util.encodeFileBase64(file)
            }
            else -> ""
        }

        NotifyUploadRequest.create(contentUpload, fileName, imageBase, pollOpt, itemRid, opt,
            object : NetworkRequest2.ResponseCallback<NotifyUploadEntity> {
                override fun onSuccess(result: NotifyUploadEntity?, request: Any, fromCache: Boolean) {
                    // notifyItemId runs before markCompleted, so listeners receive the item id
                    // before status 2. The post fetch starts last, with one retry allowed.
                    if (result != null && result.isSuccess) {
                        notifyItemId(result.item_id)
                        markCompleted()

                        val entity = VideoEntity(contentUpload)
                        entity.item_id = result.item_id
                        UploadFinishFloat().show(entity)

                        fetchPostAndRetry(result.item_id, true)
                    } else {
                        // Server rejected upload or returned no result
                        reportRejected(
                            "serverreject",
                            "notifyUpload code:${result?.status} msg:${result?.msg}"
                        )
                        // The server message is shown as a toast only when it is non-empty; the
                        // failure is reported in every case.
                        if (result != null && !TextUtils.isEmpty(result.msg)) {
                            ToastUtils.showLongAsync(result.msg)
                        }
                    }
                }

                override fun onError(e: Exception, request: Any) {
                    // UploadErrorClassifier turns the exception into the reason, and the raw
                    // exception text goes into reasonExt.
                    reportRejected(
                        UploadErrorClassifier.classifyError(e), "notifyUpload $e"
                    )
                }
            }
        ).execute()
    }

    /**
     * With allowRetry true, a failed or empty result schedules one more attempt after 1000 ms on
     * the main handler with allowRetry false, so at most two fetches run. onError triggers neither
     * a retry nor any listener call.
     */
    protected fun fetchPostAndRetry(itemId: String, allowRetry: Boolean) {
        if (cancelled) return

        PostListRequest.getItemInfo(itemId,
            object : NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>> {
                override fun onSuccess(
                    response: BaseRequestEntity<List<PostEntity>>?,
                    request: Any, fromCache: Boolean
                ) {
                    if (response != null && response.isSuccess) {
                        val items = response.data
                        if (!items.isNullOrEmpty()) {
                            // Only the first returned post is used. Its first attachment gets the
                            // local duration, size and dimensions, and non-picture attachments
                            // also get the local thumbnail path as img and img_big.
                            val post = items[0]
                            // Fill in local metadata
                            post.attachments?.getOrNull(0)?.also { attachment ->
                                attachment.duration = contentUpload.duration
                                attachment.fsize = contentUpload.file_size
                                attachment.height = contentUpload.height
                                attachment.width = contentUpload.width
                                if (attachment.ctype != "picture") {
                                    attachment.img = contentUpload.thumbFilePath
                                    attachment.img_big = contentUpload.thumbFilePath
                                }
                            }
                            notifyPostReady(post)
                            return
                        }
                    }
                    if (allowRetry) {
                        ExecutorHolder.getMainHandler().postDelayed(
                            { fetchPostAndRetry(itemId, false) }, 1000
                        )
                    }
                }

                // A network error ends the fetch silently: no retry is scheduled and listeners
                // never receive onPostSuccess.
                override fun onError(e: Exception, request: Any) {}
            }
        ).execute()
    }
}
