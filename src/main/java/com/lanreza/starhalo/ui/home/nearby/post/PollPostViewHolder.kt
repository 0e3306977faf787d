/*
 * Shows a poll post. The poll attachment is added to the container once at construction and
 * rebound after the base bind on every bind. Opening comments does nothing when no post is bound;
 * otherwise it launches post detail with itemView and the comment flag, then reports exposure.
 */
package com.lanreza.starhalo.ui.home.nearby.post

import android.view.View
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.ui.home.HomeFeedDelegate
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity
import com.lanreza.starhalo.ui.home.nearby.post.attach.PollAttachView
import com.lanreza.starhalo.utils.AppUtils

class PollPostViewHolder(view: View, private val adapterDelegate: HomeFeedDelegate, viewType: Int) : BasePostViewHolder(view, adapterDelegate.statKeyProvider, viewType) {

    private val pollAttach: PollAttachView = PollAttachView(view.context, attachmentContainer, adapterDelegate.statKeyProvider, this)

    init {
        attachmentContainer.addView(pollAttach.rootView)
    }

    override fun bind(entity: PostEntity?, referer: String?) {
        super.bind(entity, referer)
        pollAttach.bindData(entity)
    }

    override fun openComment(view: View, showComment: Boolean) {
        postEntity ?: return
        PostDetailActivity.launch(AppUtils.findActivity(view), postEntity, adapterDelegate.statKeyProvider.statKey, itemView, null, showComment)
        reportExposure(true)
    }
}
