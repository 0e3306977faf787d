/*
 * Collects crash files and log files into one zip in the app cache directory and uploads it with
 * an HTTP PUT. startUpload stores the remote name and moves the work to an IO thread. zipLogs
 * copies both directories into a temporary folder, zips it and calls requestUploadUrl. That method
 * asks the server for an upload URL built from the date and remote name and passes it to putZip.
 * zipFile, remoteName and both retry counters are instance state shared by these steps and their
 * delayed retries, and the counters are never reset, so they count across every call on the same
 * instance.
 */
package com.lanreza.starhalo.upload

import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.network.okhttp.HttpManager
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.util.FileDeleteUtils
import com.ixnobex.library.base.util.ExecutorHolder
import com.lanreza.starhalo.app.CrashHandler
import com.lanreza.starhalo.app.StarHaloApplication
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.utils.AppUtils
import com.lanreza.starhalo.utils.ZipUtils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import okio.Source
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

class LogUploader {

    private val TAG = "LogFileUploadPresenter"
    /**
     * Set by zipLogs and read by putZip; while it is still null, putZip sends nothing and returns
     * false.
     */
    private var zipFile: File? = null
    private var remoteName: String? = null
    private var uploadRetries = 0
    /**
     * Counts delayed PUT retries, while uploadRetries counts delayed retries of the upload URL
     * request.
     */
    private var logRetries = 0

    fun startUpload(name: String?) {
        remoteName = name
        // remoteName is assigned before this check, so a null or empty name still overwrites it
        // but starts no work.
        if (name.isNullOrEmpty()) return

        ExecutorHolder.runOnIoThread { zipLogs() }
    }

    private fun zipLogs() {
        val zipTempPath = AppUtils.getAppCacheDir().absolutePath + File.separator + "zip_temp"
        val zipTemp = File(zipTempPath)
        if (!zipTemp.exists()) zipTemp.mkdirs()

        try {
            // Removes leftovers from an earlier run so that only the freshly copied crash and log
            // files end up in the archive.
            zipTemp.deleteRecursively()
            FileDeleteUtils.copyDirectory(
                CrashHandler.getCrashDir(StarHaloApplication.getInstance()).absolutePath,
                zipTemp.absolutePath
            )
            FileDeleteUtils.copyDirectory(AppUtils.getLogDir().absolutePath, zipTemp.absolutePath)

            // The current time in milliseconds prefixes the name, so archives made at different
            // moments get different names.
            zipFile = File(AppUtils.getAppCacheDir(), "${System.currentTimeMillis()}log.zip")
            ZipUtils.zip(zipTemp.absolutePath, zipFile!!.absolutePath)

            // Clean up
            FileDeleteUtils.deleteDirectory(zipTemp.absolutePath)
            FileDeleteUtils.deleteDirectory(CrashHandler.getCrashDir(StarHaloApplication.getInstance()).absolutePath)
            FileDeleteUtils.deleteDirectory(AppUtils.getAppCacheDir().absolutePath)

            // The upload URL is requested only if the archive exists after cleanup; otherwise the
            // error is logged and nothing is retried.
            if (zipFile!!.exists()) {
                Logger.logWarn(TAG, "succ zip file \uff01")
                requestUploadUrl()
            } else {
                Logger.logError(TAG, "zip file not exists \uff01")
            }
        } catch (e: Exception) {
            // Any exception from copying, zipping or cleanup ends the run here with a log entry
            // and no retry.
            Logger.logError(TAG, "zipFile $e")
        }
    }

    private fun requestUploadUrl() {
        // With remoteName "abc" this gives tmp/recycle/1m/client/upload/<date from
        // FormatUtils>/abc.zip.
        val path = "tmp/recycle/1m/client/upload/${FormatUtils.getCurrentDate()}/$remoteName.zip"
        try {
            val response = TopicRepository.getService().uploadTmp(path).execute()
            // Success needs an HTTP success code, a non-null body and body.isSuccess; every other
            // outcome falls through to the retry below.
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess) {
                    val urlPut = body.data.url_put
                    Logger.logDebug(TAG, "succ get upload path!")
                    putZip(urlPut)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.logError(TAG, "getUploadPath $e")
        }

        // The check runs before the increment. At 0 a retry is scheduled after 5000 ms and the
        // counter becomes 1. At 1 one more is scheduled and it becomes 2, after which no retry
        // follows: at most three requests in all.
        if (uploadRetries <= 1) {
            ExecutorHolder.executeDelayed("", {
                uploadRetries++
                requestUploadUrl()
            }, 5000L)
        }
    }

    private fun putZip(url: String): Boolean {
        zipFile?.let { file ->
            val request = Request.Builder()
                .url(url)
                .put(FileRequestBody(file))
                .build()

            // A new client is built on each attempt, with HttpManager's configurator applied to
            // the builder before build. The write timeout is five times the connect and read
            // timeouts to allow for large archives.
            val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .also { HttpManager.getInstance().applyConfigurator(it) }
                .build()

            try {
                client.newCall(request).execute().use { response ->
                    if (response?.code() == HttpURLConnection.HTTP_OK) {
                        Logger.logDebug(TAG, "succ put log file! $url")
                        // The archive is deleted only after a successful PUT, so the file stays
                        // available to retries.
                        file.delete()
                        return true
                    }
                }
            } catch (e: IOException) {
                Logger.logError(TAG, "putFile $e")
            }

            // Uses the same three-attempt limit as the URL request and reuses the same URL instead
            // of asking for a new one.
            if (logRetries <= 1) {
                ExecutorHolder.executeDelayed("", {
                    logRetries++
                    putZip(url)
                }, 5000L)
            }
            return false
        }
        return false
    }

    /**
     * Streams the file from disk instead of holding it in memory; contentLength comes from the
     * file size, and with a null content type OkHttp adds no Content-Type header.
     */
    class FileRequestBody(private val file: File) : RequestBody() {
        override fun contentLength(): Long = file.length()
        override fun contentType(): MediaType? = null

        override fun writeTo(sink: BufferedSink) {
            var source: Source? = null
            try {
                source = Okio.source(file)
                var read: Long
                // Each pass moves up to 8192 bytes into the sink's buffer and flushes it; a result
                // of -1 marks end of file.
                while (source.read(sink.buffer(), 8192L).also { read = it } != -1L) {
                    sink.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Rethrowing lets OkHttp fail the call, and the finally block closes the source
                // even when opening it threw.
                throw e
            } finally {
                Util.closeQuietly(source)
            }
        }
    }
}
