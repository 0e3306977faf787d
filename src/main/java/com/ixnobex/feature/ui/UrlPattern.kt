/*
 * Supplies the link-detection regex to QMUILinkify through one shared instance, created on the
 * first getInstance call.
 */
package com.ixnobex.feature.ui

import com.ixnobex.library.base.widget.textview.link.QMUILinkify
import java.util.regex.Pattern

class UrlPattern private constructor() : QMUILinkify.UrlPatternProvider {
    companion object {
        private var instance: UrlPattern? = null
        private fun getOrCreate(): UrlPattern {
            if (instance == null) {
                instance = UrlPattern()
            }
            return instance!!
        }

        fun getInstance(): UrlPattern {
            return getOrCreate()
        }
    }

    /**
     * Matches either an http, https, ftp or rtsp scheme followed by :// and a host, or a host
     * starting with www; each form allows an optional port and path.
     */
    private var urlPattern: Pattern = Pattern.compile("((http[s]?|ftp|rtsp)://[a-zA-Z0-9.\\-]+\\.([a-zA-Z0-9]{2,4})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#\$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9.\\-~!@#\$%^&*+?:_/=<>]*)?)")

    override fun getPattern(): Pattern {
        return urlPattern
    }
}
