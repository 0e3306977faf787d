/*
 * Shows a photo post by placing a photos attachment in the base holder's attachment container and
 * rebinding it with each entity after the base bind. Opening comments launches post detail with
 * the feed's stat key and then reports exposure with true.
 */
package com.lanreza.starhalo.ui.home.nearby.post

import android.view.View
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.ui.home.HomeFeedDelegate
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity
import com.lanreza.starhalo.ui.home.nearby.post.attach.PhotosAttachView
import com.lanreza.starhalo.utils.AppUtils

class PhotosPostViewHolder(view: View, private val adapterDelegate: HomeFeedDelegate, viewType: Int) : BasePostViewHolder(view, adapterDelegate.statKeyProvider, viewType) {
    private val photosAttach: PhotosAttachView = PhotosAttachView(view.context, attachmentContainer, adapterDelegate.statKeyProvider, this)

    init {
        attachmentContainer.addView(photosAttach.rootView)
        // An empty callback object is registered, so the attachment gets a non-null listener whose
        // methods all keep their interface defaults.
        photosAttach.setListener(object : PhotosAttachView.AttachCallback {})
    }

    override fun bind(entity: PostEntity?, referer: String?) {
        super.bind(entity, referer)
        photosAttach.bindData(entity)
    }

    override fun openComment(view: View, showComment: Boolean) {
        postEntity ?: return
        PostDetailActivity.launch(AppUtils.findActivity(view), postEntity, adapterDelegate.statKeyProvider.statKey, itemView, null, showComment)
        reportExposure(true)
    }
}
