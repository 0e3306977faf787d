/*
 * Classifies a URL by the file extension that MimeTypeMap extracts from it once, at construction,
 * using exact string matching.
 */
package com.lanreza.starhalo.web.cache

import android.webkit.MimeTypeMap

class UrlExtensionChecker(url: String) {

    private val extension = MimeTypeMap.getFileExtensionFromUrl(url)

    fun isWebResource(): Boolean {
        return when (extension) {
            "bmp",
            "css",
            "dat",
            "gif",
            "html",
            "jpeg",
            "jpg",
            "js",
            "png",
            "webp",
            -> true

            else -> false
        }
    }

    /**
     * Uses the same matching as isWebResource but covers only image extensions; css, dat, html and
     * js are excluded.
     */
    fun isImage(): Boolean {
        return when (extension) {
            "bmp",
            "gif",
            "jpeg",
            "jpg",
            "png",
            "webp",
            -> true

            else -> false
        }
    }
}
