/*
 * Runs file uploads keyed by a local id and reports progress and status to per-id listeners.
 * upload registers the id, hashes the file on a background executor and calls sendUpload, which
 * posts the file's metadata through UploadCall. A 206 reply carries a put URL, so uploadToUrl
 * streams the file there and sendUpload runs again with the server filename; a status-1 reply
 * completes the upload. Every step shares uploadStates, and because cancelUpload removes an id
 * from it, each later isNotRegistered check acts as a stop signal.
 */
package com.ixnobex.feature.privatemessage.core.request.upload

import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.network.okhttp.HttpManager
import com.ixnobex.feature.network.okhttp.NemoRequestException
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.network.okhttp.interceptor.ExceptionInterceptor
import com.ixnobex.feature.privatemessage.core.request.upload.entity.UploadResultEntity
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.library.base.util.FileMd5Utils
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import okio.Source

class UploadRequest {

    /**
     * An absent entry means the id was never started or has been cancelled.
     */
    private val uploadStates = ConcurrentHashMap<Long, UploadState>()
    private var listeners: MutableMap<Long, UploadListener>? = null
    /**
     * Returns early for ids that are working or have succeeded, so a repeat call only restarts a
     * failed upload or one with no state. An MD5 failure leaves md5 null instead of aborting the
     * upload.
     */
    @Synchronized
    fun upload(uploadEntity: UploadEntity) {
        val state = uploadStates[uploadEntity.id]
        if (state != null && (state.status == UploadListener.STATE_WORKING || state.status == UploadListener.STATE_SUCCESS)) {
            return
        }
        registerUpload(uploadEntity)

        ExecutorHolder.BackgroundExecutor.execute(Runnable {
            val file = File(uploadEntity.filePath)
            if (!file.exists()) {
                markFailed(uploadEntity.id, "file not exist")
                return@Runnable
            }

            var md5: String? = null
            try {
                md5 = FileMd5Utils.getMd5(file)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            sendUpload(uploadEntity, md5, null, file.length())
        })
    }

    /**
     * Posts the current progress and status, or 0 and STATE_IDLE for an unknown id, so a late
     * subscriber catches up; the values are read when the posted task runs.
     */
    fun setListener(id: Long, listener: UploadListener) {
        if (listeners == null) {
            listeners = ConcurrentHashMap()
        }
        listeners?.let {
            it[id] = listener
        }
        val state = uploadStates[id]
        ExecutorHolder.BackgroundExecutor.post(Runnable {
            if (state != null) {
                listener.onProgress(state.progress)
                listener.onStatusChanged(state.status)
            } else {
                listener.onProgress(0)
                listener.onStatusChanged(UploadListener.STATE_IDLE)
            }
        })
    }

    /**
     * True both for ids never uploaded and for cancelled ones, since cancelUpload deletes the
     * entry.
     */
    fun isNotRegistered(localId: Long): Boolean {
        return uploadStates[localId] == null
    }


    /**
     * Each call is one metadata round. retryCount is checked before it is incremented, so calls
     * one to three are sent and a fourth fails with "upload time out"; a 206 followed by status 1
     * uses two of them.
     */
    private fun sendUpload(entity: UploadEntity, md5: String?, fileName: String?, fileSize: Long) {
        val id = entity.id
        if (isNotRegistered(id)) {
            return
        }
        if (entity.cancelled) {
            return
        }
        if (retryLimitReached(id)) {
            markFailed(id, "upload time out")
            return
        }
        incrementRetry(id)
        val userEntity = ServiceLocator.get(UserService::class.java).user
        val postfix = com.ixnobex.library.base.util.FileDeleteUtils.getFileExtension(entity.filePath)
        // Requires a current user with a uid; otherwise this throws.
        val uploadCall = UploadCall.Factory.build(userEntity?.uid!!, postfix, fileName,
                md5, fileSize, object : NetworkRequest2.ResponseCallback<BaseRequestEntity<UploadResultEntity>> {
            override fun onSuccess(uploadResultEntity: BaseRequestEntity<UploadResultEntity>, request: Any, fromCache: Boolean) {
                MsgLogger.debug("UploadRequest onResponseSuccess :$uploadResultEntity")
                if (isNotRegistered(id)) {
                    return
                }
                if (entity.cancelled) {
                    return
                }
                // Progress checkpoints are 5 at registration, 10 here, 10 to 90 while streaming,
                // 90 after the put, 95 on status 1 and 100 on completion.
                if (uploadResultEntity.status == 206 && uploadResultEntity.data != null) {
                    // 需要上传
                    updateProgress(id, 10)
                    // The put runs as a separate background task; the checks afterwards are
                    // repeated because cancelUpload may run during the transfer.
                    ExecutorHolder.BackgroundExecutor.execute(Runnable {
                        val url_put = uploadResultEntity.data.url_put
                        if (!url_put.isNullOrEmpty()) {
                            val uploadOK = uploadToUrl(url_put, entity)
                            if (isNotRegistered(id)) {
                                return@Runnable
                            }
                            if (entity.cancelled) {
                                return@Runnable
                            }
                            // On false, uploadToUrl has already marked the failure.
                            if (uploadOK) {
                                updateProgress(id, 90)
                                sendUpload(entity, md5, uploadResultEntity.data.filename!!, fileSize)
                            }
                        } else {
                            markFailed(id, "put url is null")
                        }
                    })
                } else if (uploadResultEntity.status == 1 && uploadResultEntity.data != null) {
                    updateProgress(id, 95)
                    completeUpload(uploadResultEntity.data.filename!!, id)
                } else {
                    markFailed(id, "upload server reject")
                }
            }

            override fun onError(exception: Exception, requestKey: Any) {
                markFailed(id, describeError(exception))
            }
        })
        uploadCall.execute()
    }

    /**
     * Returns the short reason for markFailed: timeouts and connect or protocol errors get their
     * own labels, and anything else, including null, yields "other" after being logged.
     */
    private fun describeError(exception: Exception?): String {
        var reason = "other"
        if (exception != null && exception is SocketTimeoutException) {
            reason = "upload timeout"
        } else if (exception != null && (exception is ConnectException || exception is ProtocolException)) {
            reason = "connect failed"
        } else if (exception is NemoRequestException) {
            MsgLogger.error("upload failed, code: ${exception.code}, ${exception.message}")
        } else {
            MsgLogger.error("upload failed, $exception")
        }
        return reason
    }

    /**
     * Streams the file with an HTTP PUT and returns true only on a 200 reply; every other outcome
     * has already called markFailed.
     */
    fun uploadToUrl(apiUrl: String, uploadEntity: UploadEntity): Boolean {
        if (isNotRegistered(uploadEntity.id)) {
            return false
        }
        val file = File(uploadEntity.filePath)
        val body: RequestBody = object : RequestBody() {
            override fun contentType(): MediaType? {
                return null
            }

            override fun contentLength(): Long {
                return file.length()
            }

            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                var source: Source? = null
                try {
                    source = Okio.source(file)
                    var total: Long = 0
                    val fileLength: Long = contentLength()
                    var read: Long = 0


                    // Moves up to 8192 bytes per pass into the sink buffer and checks the cancel
                    // flag between chunks.
                    while (true) {
                        read = source.read(sink.buffer(), 8192L)
                        if (read == -1L) {
                            break
                        }

                        if (uploadEntity.cancelled) {
                            break
                        }
                        total += read
                        sink.emitCompleteSegments()
                        // sending the file covers progress 10..90
                        val percent = (10 + total * 80 / fileLength).toInt()
                        // For a 4000-byte file after 2000 bytes, this is 10 + 2000 * 80 / 4000 =
                        // 50, with integer division rounding down.
                        updateProgress(uploadEntity.id, percent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    Util.closeQuietly(source)
                }

                // Throwing makes the call end in an IOException rather than a normal reply; the
                // catch below calls markFailed, which finds no state for a cancelled id and does
                // nothing.
                if (uploadEntity.cancelled) {
                    throw IOException("cancel put file")
                }
            }

        }
        val request = Request.Builder().url(apiUrl).put(body).build()
        // Builds a fresh client for each put, with a long write timeout, and passes it to
        // HttpManager's configurator before building.
        val clientBuilder = OkHttpClient.Builder()
                .addInterceptor(ExceptionInterceptor())
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)

        HttpManager.getInstance().applyConfigurator(clientBuilder)

        val client = clientBuilder.build()
        try {
            val backResult = client.newCall(request).execute()
            backResult?.body()?.close()
            if (backResult?.code() == 200) {
                return true
            } else {
                markFailed(uploadEntity.id, if (backResult != null) "upload server reject" else "other")
            }
        } catch (e: IOException) {
            markFailed(uploadEntity.id, describeError(e))
            e.printStackTrace()
        }
        return false
    }

    /**
     * Reuses any existing state and resets it to working at 5 percent with zero retries, which
     * lets a failed upload start over.
     */
    private fun registerUpload(uploadEntity: UploadEntity) {
        var state = uploadStates[uploadEntity.id]
        if (state == null) {
            state = UploadState(uploadEntity)
            uploadStates[uploadEntity.id] = state
        }
        state.status = UploadListener.STATE_WORKING
        state.progress = 5
        state.retryCount = 0
        notifyListener(state)
    }

    /**
     * The server filename is posted to the listener through onFailure, and then markCompleted sets
     * the status to success at 100 percent.
     */
    private fun completeUpload(content: String, id: Long) {
        notifyFailure(id, content)
        markCompleted(id)
    }

    private fun markCompleted(localId: Long) {
        val uploadState = uploadStates[localId] ?: return
        if (uploadState.status == UploadListener.STATE_CANCEL) {
            return
        }
        uploadState.status = UploadListener.STATE_SUCCESS
        uploadState.progress = 100
        notifyListener(uploadState)
    }

    private fun retryLimitReached(localId: Long): Boolean {
        val uploadState = uploadStates[localId]
        return uploadState != null && uploadState.retryCount > 2
    }

    /**
     * Resets progress to 0 and posts STATE_FAILED; ids removed by cancelUpload stay silent.
     */
    private fun markFailed(localId: Long, reason: String) {
        val uploadState = uploadStates[localId] ?: return
        if (uploadState.status == UploadListener.STATE_CANCEL) {
            return
        }
        uploadState.status = UploadListener.STATE_FAILED
        uploadState.progress = 0
        notifyListener(uploadState)
        MsgLogger.error("upload failed reason : $reason; path :${uploadState?.entity?.filePath}")
    }

    private fun incrementRetry(id: Long) {
        val uploadState = uploadStates[id] ?: return
        uploadState.retryCount++
    }

    private fun updateProgress(id: Long, percent: Int) {
        val uploadState = uploadStates[id] ?: return
        uploadState.progress = percent
        notifyListener(uploadState)
    }

    /**
     * The posted task reads the state's fields when it runs, so it reports the latest values
     * rather than those present at this call.
     */
    private fun notifyListener(uploadState: UploadState) {
        val uploadListener = listeners?.get(uploadState.entity.id) ?: return
        ExecutorHolder.BackgroundExecutor.post(Runnable {
            uploadListener?.onProgress(uploadState.progress)
            uploadListener?.onStatusChanged(uploadState.status)
        })
    }

    private fun notifyFailure(id: Long, failReason: String) {
        val uploadListener = listeners?.get(id) ?: return
        ExecutorHolder.BackgroundExecutor.post(Runnable {
            uploadListener?.onFailure(failReason)
        })
    }

    /**
     * Removes the state first so every in-flight check stops. A finished upload returns here and
     * keeps its listener. Otherwise the listener gets STATE_CANCEL directly on the calling thread
     * and is removed, and the cancelled flag breaks the streaming loop.
     */
    fun cancelUpload(id: Long) {
        val uploadState = uploadStates[id] ?: return
        uploadStates.remove(id)
        if (uploadState.status == UploadListener.STATE_SUCCESS || uploadState.status == UploadListener.STATE_FAILED) {
            return
        }
        MsgLogger.error("cancel upload Id: $id")

        listeners?.let {
            val listener = it[id]
            listener?.onStatusChanged(UploadListener.STATE_CANCEL)
            it.remove(id)
        }
        uploadState.entity.cancelled = true
    }

    interface UploadListener {
        companion object {
            val STATE_WORKING = 1
            val STATE_IDLE = 0
            val STATE_SUCCESS = 2
            val STATE_FAILED = 3
            val STATE_CANCEL = 4
        }

        fun onProgress(progress: Int)
        fun onFailure(error: String)
        fun onStatusChanged(status: Int)
    }

    /**
     * Mutable per-id record shared by the background tasks; through entity, cancelUpload can reach
     * the cancelled flag.
     */
    class UploadState(val entity: UploadEntity) {
        var status = UploadListener.STATE_IDLE
        var progress = 0
        var retryCount = 0
    }

}
