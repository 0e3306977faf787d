/*
 * Shows an article post in the feed by placing an article attachment view inside the base holder's
 * attachment container. Each bind runs the base bind first and then passes the same entity to the
 * attachment. Opening comments launches post detail with the feed's stat key and then reports
 * exposure with true.
 */
package com.lanreza.starhalo.ui.home.nearby.post

import android.view.View
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.ui.home.HomeFeedDelegate
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity
import com.lanreza.starhalo.ui.home.nearby.post.attach.ArticleAttachViewHolder
import com.lanreza.starhalo.utils.AppUtils

class ArticlePostViewHolder(view: View, private val adapterDelegate: HomeFeedDelegate, viewType: Int) : BasePostViewHolder(view, adapterDelegate.statKeyProvider, viewType) {

    /**
     * Built once per holder, with this holder passed to the attachment as its owner.
     */
    private val articleAttach: ArticleAttachViewHolder = ArticleAttachViewHolder(view.context, attachmentContainer, adapterDelegate.statKeyProvider, this)

    init {
        attachmentContainer.addView(articleAttach.rootView)
    }

    override fun bind(entity: PostEntity?, referer: String?) {
        super.bind(entity, referer)
        articleAttach.bindPost(entity)
    }

    override fun openComment(view: View, showComment: Boolean) {
        postEntity ?: return
        PostDetailActivity.launch(AppUtils.findActivity(view), postEntity, adapterDelegate.statKeyProvider.statKey, itemView, null, showComment)
        reportExposure(true)
    }
}
