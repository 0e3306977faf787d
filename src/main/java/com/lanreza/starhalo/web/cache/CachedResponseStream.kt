/*
 * Buffers a response body and carries its MIME type, encoding and headers alongside it.
 */
package com.lanreza.starhalo.web.cache

import java.io.BufferedInputStream
import java.io.InputStream

class CachedResponseStream(
    val mimeType: String?,
    val encoding: String?,
    stream: InputStream?,
    val headers: Map<String, String>?,
    private val isLocalStream: Boolean,
) : BufferedInputStream(stream)
