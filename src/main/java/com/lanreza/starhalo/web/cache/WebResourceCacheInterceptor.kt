/*
 * Serves WebView GET requests for web resources from local caches before going to the network.
 * shouldInterceptRequest turns the result of loadResource into a WebResourceResponse, or returns
 * null so the WebView loads the request itself. loadResource tries three sources in turn. For
 * images it tries Glide's downloaded file, then a file from WebResourceCache whose sibling .meta
 * file holds content type, charset and headers, then the network, rewriting the .meta file as it
 * goes.
 */
package com.lanreza.starhalo.web.cache

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.FutureTarget
import com.ixnobex.library.base.BaseContext
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import okhttp3.Request

class WebResourceCacheInterceptor {

    fun shouldInterceptRequest(request: WebResourceRequest): WebResourceResponse? {
        // Any method other than GET returns null, leaving the request to the WebView.
        if (request.method != "GET") {
            return null
        }
        // Every exception here, including the IOException that loadResource throws when the
        // network step fails, ends in null so the WebView loads the resource on its own.
        return try {
            val url = request.url.toString()
            val stream = loadResource(url, request.requestHeaders)
            if (stream != null) {
                // Streams with headers are reported as 200 OK with those headers; the Glide image
                // path passes null headers and so takes the three-argument constructor.
                if (stream.headers != null) {
                    WebResourceResponse(
                        stream.mimeType,
                        stream.encoding,
                        200,
                        "OK",
                        stream.headers,
                        stream
                    )
                } else {
                    WebResourceResponse(stream.mimeType, stream.encoding, stream)
                }
            } else {
                null
            }
        } catch (ignore: Exception) {
            null
        }
    }

    fun loadResource(url: String, requestHeaders: Map<String, String>?): CachedResponseStream? {
        // Only URLs that UrlExtensionChecker classes as web resources are handled; all others
        // return null.
        val extension = UrlExtensionChecker(url)
        if (!extension.isWebResource()) {
            return null
        }
        if (requestHeaders?.containsKey("Range") == true) {
            // 不处理带有Range的请求
            return null
        }
        if (extension.isImage()) {
            val glide: RequestManager = Glide.with(BaseContext.getAppContext())
            var future: FutureTarget<File>? = null
            try {
                // submit().get() blocks until Glide has the file; the future is cancelled in
                // finally whether or not that worked.
                future = glide.downloadOnly().load(url).submit()
                val imageFile = future.get()
                val inputStream = BufferedInputStream(FileInputStream(imageFile))
                // The last argument is true on both cache paths and false on the network path.
                return CachedResponseStream("image/*", WebResourceCache.defaultCharset, inputStream, null, true)
            } catch (e: Exception) {
                // fall back to the file cache and the network
            } finally {
                future?.cancel(true)
            }
        }

        val resourceFile = WebResourceCache.getCacheFile(url)
        // Metadata is read before the existence check; a missing or unreadable .meta file yields a
        // default ResourceMetadata.
        val metadata = readMetaFile(resourceFile)
        if (resourceFile.exists()) {
            try {
                val inputStream = BufferedInputStream(FileInputStream(resourceFile))
                return CachedResponseStream(metadata.contentType, metadata.charset, inputStream, metadata.headers, true)
            } catch (e: Exception) {
                // A cache file that cannot be opened is deleted, and the request goes on to the
                // network.
                resourceFile.delete()
            }
        }
        // All incoming request headers are copied onto the network request, and the url also
        // serves as its tag.
        val request = Request.Builder().apply {
            if (requestHeaders != null) {
                for ((key, value) in requestHeaders) {
                    addHeader(key, value)
                }
            }
        }.url(url).tag(url).build()
        try {
            val response = WebResourceCache.getClient().newCall(request).execute()
            val metadata = ResourceMetadata.fromHeaders(response.headers())
            // The .meta file is rewritten from the response headers even when the response is not
            // successful.
            writeMetaFile(resourceFile, metadata)
            return if (response.isSuccessful && response.body()?.byteStream() != null) {
                // The body stream is wrapped in CacheWritingStream with resourceFile, so the
                // WebView reads the data through that wrapper.
                CachedResponseStream(
                    metadata.contentType,
                    metadata.charset,
                    CacheWritingStream(response.body()?.byteStream()!!, resourceFile),
                    metadata.headers,
                    false
                )
            } else {
                // A failed response, or one with no body stream, has its body closed and yields
                // null.
                response.body()?.close()
                null
            }
        } catch (ignore: Exception) {
            // Any failure in executing the call or reading the response is rethrown as an
            // IOException that carries the cause.
            throw IOException("Request network resource error!!!", ignore)
        }
    }

    private fun writeMetaFile(resourceFile: File, metadata: ResourceMetadata) {
        // The metadata file sits beside the resource, named by adding .meta to its absolute path;
        // write errors are dropped.
        val metaFile = File("${resourceFile.absolutePath}.meta")
        try {
            FileWriter(metaFile).use {
                it.write(metadata.toJson())
            }
        } catch (ignore: Exception) {
        }
    }

    private fun readMetaFile(resourceFile: File): ResourceMetadata {
        val metaFile = File("${resourceFile.absolutePath}.meta")
        return try {
            FileReader(metaFile).use {
                ResourceMetadata.fromJson(it.readText())
            }
        } catch (ignore: Exception) {
            // Any read or parse error gives default metadata instead of failing the lookup.
            ResourceMetadata()
        }
    }
}
