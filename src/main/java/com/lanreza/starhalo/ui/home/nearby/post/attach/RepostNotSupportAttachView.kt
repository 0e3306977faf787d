/*
 * Shows a message for reposts whose attachment cannot be displayed: the update_text string
 * followed by a link made of an icon and the link string. bindView, called from init, assembles
 * the spans and sets LinkMovementMethod. LinkSpan reports each tap to ClickStat with the current
 * referer, and it draws the link blue without an underline.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanreza.starhalo.R
import com.lanreza.starhalo.ui.home.ClickStat
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener
import com.lanreza.starhalo.utils.AppUtils

class RepostNotSupportAttachView(
    context: Context, parentView: ViewGroup,
    statKeyProvider: StatKeyProvider,
    postCallbacks: PostActionListener?
) : BaseAttachViewHolder(context, parentView, statKeyProvider, postCallbacks) {
    override fun getLayoutResId(): Int = R.layout.view_repost_not_support_attach

    init {
        bindView(rootView)
    }

    fun bindView(v: View) {
        val sb = SpannableStringBuilder()
        val updateStr: String = context.getString(R.string.update_text)
        sb.append(updateStr)
        // the leading "*" is drawn as the link icon
        val linkStr = "* " + context.getString(R.string.link)
        val span = ImageSpan(context, R.drawable.icon_link)
        val spannableLinkStr = SpannableString(linkStr)
        // The ImageSpan covers only index 0, replacing the asterisk. The space keeps a gap before
        // the link text.
        spannableLinkStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val linkSpan = LinkSpan()
        // The click span covers the full string, icon included, so tapping the icon also fires
        // LinkSpan.
        spannableLinkStr.setSpan(linkSpan, 0, linkStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.append(spannableLinkStr)

        val tv: TextView = v.findViewById(R.id.not_support_text)
        tv.text = sb
        // Without LinkMovementMethod, the TextView would not pass taps to ClickableSpan.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    private inner class LinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            ClickStat.click(AppUtils.findActivity(widget), statKeyProvider.getReferer())
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = context.resources.getColor(R.color.text_color_blue)
        }
    }
}
