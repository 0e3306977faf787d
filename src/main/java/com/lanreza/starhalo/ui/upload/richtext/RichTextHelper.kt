/*
 * Builds tag handlers and uses them to parse markup containing wltag elements into styled,
 * clickable text. A caller gets a handler from createTagHandler or createHighlightTagHandler and
 * passes it to parseHtml with the source. parseHtml wraps the source in a wlml root and hands it
 * to Html.fromHtml, so wltag elements reach the registered WltagTagHandler.
 */
package com.lanreza.starhalo.ui.upload.richtext

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.Spanned

object RichTextHelper {
    private val defaultTagStyle = WltagStyle(
        color = Color.parseColor("#FFB000"),
        underline = false,
        bold = false
    )
    private val userStyle = WltagStyle(
        color = Color.parseColor("#FF357996"),
        underline = false,
        bold = false
    )
    private val highlightStyle = WltagStyle(
        color = Color.WHITE,
        underline = true,
        bold = true
    )

    @JvmStatic
    fun getDefaultTagStyle(): WltagStyle = defaultTagStyle

    @JvmStatic
    fun createTagHandler(context: Context, referer: String): RichTextTagHandler {
        val handler = RichTextTagHandler()
        handler.registerTagHandler(
            "wltag",
            WltagTagHandler(context, referer, defaultTagStyle, userStyle)
        )
        return handler
    }

    /**
     * Same registration as createTagHandler, but topics and users both get the white, underlined,
     * bold style.
     */
    @JvmStatic
    fun createHighlightTagHandler(context: Context, referer: String): RichTextTagHandler {
        val handler = RichTextTagHandler()
        handler.registerTagHandler(
            "wltag",
            WltagTagHandler(context, referer, highlightStyle, highlightStyle)
        )
        return handler
    }

    @JvmStatic
    fun parseHtml(source: String?, tagHandler: RichTextTagHandler): Spanned? {
        if (source == null) return null
        val html = wrapWlml(source)
        @Suppress("DEPRECATION")
        return Html.fromHtml(html, null, tagHandler)
    }

    /**
     * The root is added only when the source does not already start with it: "a<wltag>b</wltag>"
     * becomes "<wlml>a<wltag>b</wltag></wlml>", while "<wlml>a</wlml>" is returned unchanged.
     */
    private fun wrapWlml(source: String): String {
        if (source.startsWith("<wlml")) {
            return source
        }
        return String.format("<wlml>%s</wlml>", source)
    }
}
