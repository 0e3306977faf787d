/*
 * Renders one wltag element as a clickable span in its style's color, underline and boldness, and
 * on click hands its deep link to the callback.
 */
package com.lanreza.starhalo.ui.upload.richtext

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import com.ixnobex.library.base.widget.textview.span.ColorClickableSpan

class WltagSpan(
    private val context: Context,
    private val deepLink: String?,
    private val style: WltagStyle,
    private val callback: ClickCallback
) : ColorClickableSpan(
    style.color,
    style.color,
    0,
    withAlpha(style.color)
) {

    interface ClickCallback {
        fun onLinkClick(view: View, deepLink: String)
    }

    init {
        setUnderline(style.underline)
    }


    /**
     * A wltag without a dlink attribute gets a null link, so that span never calls back.
     */
    override fun onSpanClicked(view: View?) {
        var link = deepLink
        if (link == null || view == null) return
        callback.onLinkClick(view, link)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        if (style.bold) {
            ds.typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
    }

    companion object {
        /**
         * Keeps the RGB bits and replaces the alpha byte with 0x50, so 0xFF357996 becomes
         * 0x50357996.
         */
        @JvmStatic
        fun withAlpha(color: Int): Int = color and 0x00FFFFFF or 0x50000000
    }
}
