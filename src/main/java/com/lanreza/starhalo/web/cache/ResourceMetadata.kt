/*
 * Holds the charset, content type and header map of a cached response. Instances are built from
 * OkHttp headers and saved or restored as JSON through Gson.
 */
package com.lanreza.starhalo.web.cache

import com.ixnobex.library.base.util.GsonUtils
import okhttp3.Headers
import java.util.LinkedHashMap

class ResourceMetadata(
    var charset: String = "",
    var contentType: String = "",
    var headers: Map<String, String>? = null
) {
    companion object {
        fun fromHeaders(respHeaders: Headers?): ResourceMetadata {
            val metadata = ResourceMetadata()

            // With no headers, every field keeps its default: empty strings and a null map.
            if (respHeaders == null) {
                return metadata
            }

            respHeaders.get("Content-Type")?.also {
                // For "text/html; charset=UTF-8" the parts are "text/html" and " charset=UTF-8".
                // After spaces are stripped, that gives contentType "text/html" and charset
                // "UTF-8".
                val items = it.split(";")

                metadata.contentType = items.getOrElse(0) { "" }.trim()

                for (item in items) {
                    if (item.contains("charset=")) {
                        metadata.charset = item.replace(" ", "").replace("charset=", "")
                    }
                }

                // The default charset is filled in only when a Content-Type header exists; without
                // one, charset stays empty.
                if (metadata.charset.isEmpty()) {
                    metadata.charset = WebResourceCache.defaultCharset
                }
            }

            val headers = LinkedHashMap<String, String>()

            // Headers are copied in response order, and a repeated header name keeps only its last
            // value.
            for (i in 0 until respHeaders.size()) {
                headers[respHeaders.name(i)] = respHeaders.value(i)
            }

            metadata.headers = headers

            return metadata
        }

        fun fromJson(json: String?): ResourceMetadata {
            return GsonUtils.gson.fromJson(json, ResourceMetadata::class.java)
        }
    }

    override fun toString(): String {
        return "$charset|$contentType|$headers"
    }

    fun toJson(): String {
        return GsonUtils.gson.toJson(this)
    }
}
