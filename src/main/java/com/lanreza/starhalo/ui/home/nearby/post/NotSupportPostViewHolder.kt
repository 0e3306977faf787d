/*
 * Shows a post type the feed cannot render, using a not-supported attachment and hiding the usual
 * post controls. Comments are disabled, and opening them does nothing.
 */
package com.lanreza.starhalo.ui.home.nearby.post

import android.view.View
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.ui.home.HomeFeedDelegate
import com.lanreza.starhalo.ui.home.nearby.post.attach.NotSupportAttachView

class NotSupportPostViewHolder(view: View, adapterDelegate: HomeFeedDelegate, viewType: Int) : BasePostViewHolder(view, adapterDelegate.statKeyProvider, viewType) {
    private val notSupportAttach: NotSupportAttachView = NotSupportAttachView(view.context, attachmentContainer, adapterDelegate.statKeyProvider, this)

    init {
        attachmentContainer.addView(notSupportAttach.rootView)
    }

    override fun bind(entity: PostEntity?, referer: String?) {
        super.bind(entity, referer)
        // These calls run after the base bind, so they override whatever visibility it set for the
        // title, action bar, more button and comment area on every bind.
        setGone(R.id.tvTitle, false)
        setGone(R.id.ll_bottom_opera, false)
        setGone(R.id.ivMore, false)
        setGone(R.id.comment_layout, false)
    }

    override fun isCommentEnabled(): Boolean {
        return false
    }

    override fun openComment(view: View, showComment: Boolean) {
    }
}
