/*
 * Turns each wltag element into a WltagSpan in two steps. onStart places an empty span at the
 * current end of the output, and onEnd stretches the last such span over the text appended since,
 * so the span covers the element's content. The type attribute picks the style, and clicks come
 * back here to be dispatched with the referer appended.
 */
package com.lanreza.starhalo.ui.upload.richtext

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.view.View
import com.lanreza.starhalo.helper.DeepLinkDispatcher
import org.xml.sax.Attributes

class WltagTagHandler(
    context: Context,
    private val referer: String,
    private var tagStyle: WltagStyle,
    private val userStyle: WltagStyle
) : RichTagHandler(context),
    WltagSpan.ClickCallback {

    companion object {
        private val defaultStyle = WltagStyle(0, false, false)
    }

    override fun onLinkClick(view: View, deepLink: String) {
        DeepLinkDispatcher.dispatchUri(
            context,
            DeepLinkDispatcher.appendReferer(deepLink, referer)
        )
    }

    private fun createSpan(attributes: Attributes): WltagSpan {
        val type = attributes.getValue("type")
        var link = attributes.getValue("dlink")
        // Type "tag" takes the topic style and "user" the user style; any other or missing type
        // takes the companion's style of color 0 with no underline or bold.
        return when (type) {
            "tag" -> WltagSpan(context, link, tagStyle, this)
            "user" -> WltagSpan(context, link, userStyle, this)
            else -> WltagSpan(context, link, defaultStyle, this)
        }
    }

    override fun onStart(output: Editable?, attributes: Attributes?) {
        if (attributes == null || output == null) {
            return
        }
        val span = createSpan(attributes)
        val len = output.length
        if (len >= 0) {
            // SPAN_INCLUSIVE_EXCLUSIVE equals SPAN_MARK_MARK, so this zero-length span stays put
            // while the element's text is appended, and onEnd later gives it its end.
            output.setSpan(span, len, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onEnd(output: Editable?) {
        if (output == null) {
            return
        }
        val span = getLastSpan(output, WltagSpan::class.java)
        if (span != null) {
            val where = output.getSpanStart(span)
            val len = output.length
            if (where >= 0 && len >= 0) {
                // Resetting with SPAN_EXCLUSIVE_EXCLUSIVE fixes the end here, so text after the
                // closing tag stays outside the span.
                output.setSpan(span, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
