/*
 * Uploads one local file and reports progress and failures through an optional listener. upload()
 * returns true on success and false on any failure. It picks one of two paths: an OSS resumable
 * upload with temporary STS credentials, which the server must then confirm through
 * multiUploadDone, or a single streamed HTTP PUT to url_put. Both paths block the calling thread
 * until the upload finishes.
 */
package com.lanreza.starhalo.upload

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.ixnobex.feature.network.okhttp.HttpManager
import com.lanreza.starhalo.app.StarHaloApplication
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.entity.CheckUploadExtEntity
import com.lanreza.starhalo.utils.AppUtils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import okio.Source
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class FileUploader(
    private val checkUploadExtEntity: CheckUploadExtEntity,
    private val filePath: String,
    private val listener: ProgressListener?
) {

    /**
     * onProgress receives bytes sent so far and the total size. onFailure receives an error
     * category and a detail string.
     */
    interface ProgressListener {
        fun onProgress(currentOffset: Long, totalLength: Long)
        fun onFailure(type: String, error: String)
    }

    private val file = File(filePath)

    fun upload(): Boolean {
        if (!file.exists()) {
            listener?.onFailure("file not exists", filePath)
            return false
        }
        // Only files over 10,485,760 bytes take the multipart path, and only when mult_upload is
        // valid. A 12 MB file with no valid mult_upload goes through the PUT path. A file of
        // exactly 10,485,760 bytes also goes through the PUT path, because the test is a strict >.
        if (file.length() > 10 * 1024 * 1024 && checkUploadExtEntity.mult_upload?.isValid() == true) {
            return uploadMultipart()
        }
        return uploadDirect(checkUploadExtEntity.url_put)
    }

    private fun uploadMultipart(): Boolean {
        // Returns false without calling the listener when mult_upload is null.
        val multUpload = checkUploadExtEntity.mult_upload ?: return false
        val oss = OSSClient(
            StarHaloApplication.getInstance(), multUpload.endpoint,
            OSSStsTokenCredentialProvider(
                multUpload.sts.accessKeyId,
                multUpload.sts.accessKeySecret,
                multUpload.sts.securityToken
            )
        )

        val cacheDir = AppUtils.getAppCacheDir()
        val recordPath = "${cacheDir.absolutePath}${File.separator}oss_record"
        val recordDir = File(recordPath)
        if (!recordDir.exists()) {
            recordDir.mkdirs()
        }
        // With a record directory, the OSS SDK can store checkpoint data so a repeated upload can
        // resume. If the directory could not be created, the request is built without one.
        val request = if (recordDir.exists() && recordDir.isDirectory()) {
            ResumableUploadRequest(
                multUpload.bucket_name,
                multUpload.mult_path,
                filePath,
                recordDir.absolutePath
            )
        } else {
            ResumableUploadRequest(
                multUpload.bucket_name,
                multUpload.mult_path,
                filePath
            )
        }
        // 设置上传过程回调
        request.setProgressCallback(object : OSSProgressCallback<ResumableUploadRequest?> {
            override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                listener?.onProgress(currentSize, totalSize)
            }
        })
        try {
            // This call blocks until the whole file is uploaded or an exception is thrown.
            oss.resumableUpload(request)
        } catch (clientException: Exception) {
            listener?.onFailure(UploadErrorClassifier.classifyError(clientException), "putOssFile:" + clientException.message)
            return false
        }
        try {
            // The upload only counts once the server accepts the completion call. An HTTP error or
            // a body whose isSuccess is false is reported as "server reject".
            val resp = TopicRepository.getService().multiUploadDone(multUpload.mult_path).execute()
            if (resp.isSuccessful) run {
                val body = resp.body()
                if (body != null && body.isSuccess) {
                    return true
                }
            }
            listener?.onFailure("server reject", "putOssFile:" + resp.body()?.msg)
        } catch (e: Exception) {
            listener?.onFailure(UploadErrorClassifier.classifyError(e), "putOssFile:" + e.message)
        }
        return false
    }

    private fun uploadDirect(url: String): Boolean {
        // Streams the file rather than loading it into memory. contentLength comes from the file
        // size, and no content type is sent.
        val body: RequestBody = object : RequestBody() {
            override fun contentType(): MediaType? {
                return null
            }

            override fun contentLength(): Long {
                return file.length()
            }

            override fun writeTo(sink: BufferedSink) {
                var source: Source? = null
                try {
                    source = Okio.source(file)
                    val total = contentLength()
                    val buffer = 8192
                    var current: Long = 0
                    var read: Long = 0
                    // Reads at most 8192 bytes per pass and flushes complete segments. It reports
                    // progress after each pass, so a 20,000-byte file reports 8192, 16384 and then
                    // 20000.
                    while ((source.read(sink.buffer(), buffer.toLong()).also { read = it }) != -1L) {
                        current += read
                        sink.emitCompleteSegments()
                        listener?.onProgress(current, total)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Rethrows non-IO exceptions wrapped in an IOException, so OkHttp sees an
                    // IOException from writeTo.
                    throw e as? IOException ?: IOException(e)
                } finally {
                    Util.closeQuietly(source)
                }
            }
        }
        val request = Request.Builder()
            .url(url)
            .put(body)
            .build()
        // The write timeout is five minutes, longer than the 60-second connect and read timeouts.
        // The shared HttpManager then adjusts this builder before the client is built.
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(5 * 60, TimeUnit.SECONDS)
        val service: HttpManager = HttpManager.getInstance()
        service.applyConfigurator(builder)
        val httpClient = builder.build()
        var resp: Response? = null
        try {
            resp = httpClient.newCall(request).execute()
            // Only status 200 counts as success. Any other status is reported with the response's
            // text form.
            if (resp != null && resp.code() == 200) {
                return true
            } else {
                listener?.onFailure(if (resp != null) "serverreject" else "other", "putFile:" + resp)
            }
        } catch (e: IOException) {
            listener?.onFailure(UploadErrorClassifier.classifyError(e), "putFile:" + e.message)
        } finally {
            // Closes the response on every path, including success.
            resp?.close()
        }
        return false
    }
}
