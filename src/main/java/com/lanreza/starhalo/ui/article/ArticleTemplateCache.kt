/*
 * Loads an article HTML template for a URL and always answers its callback through runOnUiThread.
 * A hit in a three-entry in-memory LRU answers at once. A miss reads the URL's locally cached
 * resource on a background executor, falls back to the bundled asset, and as a last resort calls
 * back with all nulls. Only results read for a non-null URL are kept in memory, and clearCache
 * empties them.
 */
package com.lanreza.starhalo.ui.article

import androidx.collection.LruCache
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.library.base.util.ExecutorHolder
import com.lanreza.starhalo.app.StarHaloApplication
import com.lanreza.starhalo.web.cache.WebResourceCacheInterceptor
import java.io.InputStreamReader

object ArticleTemplateCache {

    /**
     * Created on first use. With the default size of one per entry it holds at most three
     * templates, dropping the least recently used.
     */
    private val cache: LruCache<String, String> by lazy {
        LruCache<String, String>(3)
    }

    @Synchronized
    fun clearCache() {
        cache.evictAll()
    }

    /**
     * The lock covers only the lookup and the hand-off. The background read and its put run after
     * the lock is released, and LruCache guards its own get and put.
     */
    @Synchronized
    fun loadTemplate(url: String?, dataCall: (data: String?, mimeType: String?, encoding: String?) -> Unit) {
        // A null URL uses the asset name as its key, but nothing is ever stored under that key, so
        // such loads always read the asset.
        val key = url ?: DEFAULT
        val data = cache.get(key)
        if (data != null) {
            ExecutorHolder.BackgroundExecutor.runOnUiThread(Runnable { dataCall(data, MIME_TYPE, ENCODING) })
            return
        }

        ExecutorHolder.BackgroundExecutor.execute(Runnable {
            // get file from local
            var localResult: String? = null
            if (url != null) {
                try {
                    // Reads the resource fully as UTF-8, matching the ENCODING reported to the
                    // callback. Any failure is only logged and falls through to the asset.
                    WebResourceCacheInterceptor().loadResource(url, null)?.use {
                        localResult = InputStreamReader(it, "UTF-8").readText()
                    }
                } catch (e: Exception) {
                    Logger.logDebug(TAG, e.message)
                }

                // Copied to a val so the posted lambda captures a fixed value.
                val cachedResult = localResult
                if (cachedResult != null) {
                    cache.put(key, cachedResult)
                    ExecutorHolder.BackgroundExecutor.runOnUiThread(Runnable { dataCall(cachedResult, MIME_TYPE, ENCODING) })
                    return@Runnable
                }
            }

            // 没有缓存的从assets读取
            try {
                // Asset results are not cached, so every load that reaches this point reads the
                // asset again.
                val input = StarHaloApplication.getInstance().assets.open(DEFAULT)
                input.use {
                    localResult = InputStreamReader(it, "UTF-8").readText()
                }
                ExecutorHolder.BackgroundExecutor.runOnUiThread(Runnable { dataCall(localResult, MIME_TYPE, ENCODING) })
                return@Runnable
            } catch (e: Exception) {
                Logger.logDebug(TAG, e.message)
            }

            // callback with null
            ExecutorHolder.BackgroundExecutor.runOnUiThread(Runnable { dataCall(null, null, null) })
        })
    }

    private const val DEFAULT = "article_template.html"
    private const val MIME_TYPE = "text/html"
    private const val ENCODING = "utf-8"
    private const val TAG = "ArticleTemplate"
}
