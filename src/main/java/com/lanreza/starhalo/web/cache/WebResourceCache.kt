/*
 * Manages the on-disk web resource cache under the app cache directory and the HTTP client used to
 * fetch resources. Loading the object queues a one-time background cleanup of week-old files.
 * Cache files are named by hashing the URL. getCacheDir recreates the directory whenever it is
 * missing, so a clear followed by any lookup starts from an empty directory.
 */
package com.lanreza.starhalo.web.cache

import com.ixnobex.feature.network.utils.NemoHostnameVerifier
import com.ixnobex.feature.network.utils.TLSSocketFactory
import com.ixnobex.library.base.util.FileDeleteUtils
import com.ixnobex.library.base.util.HashUtils
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor
import com.lanreza.starhalo.helper.HttpClientHolder
import com.lanreza.starhalo.utils.AppUtils
import okhttp3.Call
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileFilter
import java.nio.charset.Charset
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

object WebResourceCache {

    val defaultCharset: String = Charset.defaultCharset().name()
    @Volatile
    private var client: Call.Factory? = null

    init {
        BackgroundExecutor.execute(CacheCleanupTask)
    }

    @JvmStatic
    fun getClient(): Call.Factory {
        // Double-checked locking on the @Volatile field builds the client only once; the lock is
        // the HttpClientHolder class object.
        if (client == null) {
            synchronized(HttpClientHolder::class.java) {
                if (client == null) {
                    with(OkHttpClient.Builder()) {
                        try {
                            // If the TLS factory cannot be created, the error is printed and the
                            // client is built with OkHttp's default TLS settings.
                            val factory = TLSSocketFactory()
                            sslSocketFactory(factory, factory.trustManager)
                            hostnameVerifier(NemoHostnameVerifier())
                        } catch (e: KeyManagementException) {
                            e.printStackTrace()
                        } catch (e: NoSuchAlgorithmException) {
                            e.printStackTrace()
                        }
                        client = build()
                    }
                }
            }
        }

        return client!!
    }

    @JvmStatic
    fun getCacheDir(): File {
        val file = File(AppUtils.getAppCacheDir(), "web_res")

        if (!file.exists()) {
            file.mkdirs()
        }

        return file
    }

    @JvmStatic
    fun clearCache() {
        getCacheDir().deleteRecursively()
    }

    @JvmStatic
    fun getCacheSize(): Long {
        return FileDeleteUtils.getSize(getCacheDir())
    }

    @JvmStatic
    fun getCacheFile(url: String): File {
        // The file name is HashUtils.hash of the URL's UTF-8 bytes.
        return File(getCacheDir(), HashUtils.hash(url.toByteArray()))
    }

    // Deletes cached files last modified more than seven days ago.
    private object CacheCleanupTask : Runnable {
        override fun run() {
            try {
                getCacheDir().listFiles(FileFilter {
                    // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an Int. Only entries
                    // directly inside the directory are checked, and any exception is ignored.
                    it != null && System.currentTimeMillis() - it.lastModified() > 7 * 24 * 60 * 60 * 1000
                })?.forEach {
                    it.delete()
                }
            } catch (e: Exception) {
            }
        }
    }
}
