/*
 * Shows an article attached to a post as a card with a title, cover image and view count. The base
 * class inflates the layout first, then this init block finds the views and wires two click
 * handlers; bindPost fills the views from a PostEntity and stores it. A tap on the card area opens
 * ArticleFragment in FragmentContainerActivity with whatever post was last bound. A tap elsewhere
 * on the root goes to postCallbacks.onContentClick. bindPost should therefore run before the card
 * can be tapped.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.widget.textview.QMUISpanTouchFixTextView
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.ui.article.ArticleFragment
import com.lanreza.starhalo.ui.base.FragmentContainerActivity
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener
import com.lanreza.starhalo.ui.upload.richtext.RichTextHelper
import com.lanreza.starhalo.utils.AppUtils

class ArticleAttachViewHolder(context: Context, parentView: ViewGroup, statKeyProvider: StatKeyProvider, postCallbacks: PostActionListener?) : BaseAttachViewHolder(context, parentView, statKeyProvider, postCallbacks) {
    private val titleView: QMUISpanTouchFixTextView
    private val coverView: ImageView
    private val viewCountView: TextView
    var post: PostEntity? = null
        private set

    init {
        // rootView was already inflated by the base init, which runs before this block, so these
        // lookups find the article layout's views.
        titleView = rootView.findViewById<View>(R.id.tvTitle) as QMUISpanTouchFixTextView
        coverView = rootView.findViewById<View>(R.id.imageView) as ImageView
        viewCountView = rootView.findViewById<View>(R.id.tvViewCount) as TextView
        rootView.findViewById<View>(R.id.cvArticle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (postCallbacks != null) {
                    // The listener is told onPlayStateChanged(true) before the article screen is
                    // started.
                    postCallbacks.onPlayStateChanged(true)
                }
                // The post is read when the tap happens, not when the listener is made, so it is
                // the most recently bound post and may be null.
                val fragment = ArticleFragment.newInstance(post, statKeyProvider.getReferer())
                FragmentContainerActivity.start(context, fragment, null)
            }
        })
        rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (postCallbacks != null) {
                    postCallbacks.onContentClick(v, false)
                }
            }
        })
        titleView.setNeedForceEventToParent(true)
    }

    fun bindPost(post: PostEntity?) {
        // The post is stored before the null check, so binding null clears it but leaves the views
        // showing the previous content.
        this.post = post
        if (post == null) {
            return
        }
        val attachments = post.attachments
        // Only the first attachment is used. If the list is null or empty, the method returns
        // before any view is updated, so the cover and title keep their old values.
        val attachment = attachments?.getOrNull(0) ?: return
        val richTitle = post.rich_title
        val referer = statKeyProvider.getReferer()
        // The rich title is parsed as HTML, and highlight tags are handled by a handler built for
        // the current referer.
        titleView.setText(RichTextHelper.parseHtml(richTitle, RichTextHelper.createHighlightTagHandler(context, referer)))
        titleView.setMovementMethodDefault()
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(context, coverView, attachment.img, AppUtils.getLightThumbBgColor(0))
        // The formatted count and the localized "view" string are joined with one space.
        viewCountView.setText(String.format("%s %s", FormatUtils.formatCount(post.view.toLong()), context.resources.getString(R.string.view)))
    }

    override fun getLayoutResId(): Int {
        return R.layout.post_item_article_layout
    }
}
