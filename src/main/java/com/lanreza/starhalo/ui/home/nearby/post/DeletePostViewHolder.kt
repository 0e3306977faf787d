/*
 * Placeholder row for a deleted or offline post. The visibility of its delete button, the button's
 * click action and the message text all depend on the postStatus given at construction.
 */
package com.lanreza.starhalo.ui.home.nearby.post

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.lanreza.starhalo.R
import com.lanreza.starhalo.account.UserManager
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.helper.ShareHelper
import com.lanreza.starhalo.ui.home.ContentActionPresenter
import com.lanreza.starhalo.ui.home.nearby.NearbyConfig

class DeletePostViewHolder(view: View, private val postStatus: Int, private val referer: String, private val deleteListener: OnItemDeleteListener?) : BaseViewHolder(view) {

    fun bindPost(postEntity: PostEntity) {
        // The click listener is replaced on each bind, so a recycled row always acts on the post
        // bound last.
        getView<View>(R.id.delete).setOnClickListener {

            if (postStatus == NearbyConfig.ROLE_AUTHOR) {
                ContentActionPresenter(itemView.context, "feed").onLikeStateChanged(postEntity, true, referer)
            } else {
                ShareHelper.deletePost(postEntity, referer)
            }

            // Runs after either branch and is skipped when no listener was given.
            deleteListener?.onItemDelete(postEntity)
        }

        // setGone shows the view when passed true, so the button is visible for ROLE_AUTHOR or
        // when the post author's uid equals the signed-in user's uid, and gone otherwise.
        if (postStatus != NearbyConfig.ROLE_AUTHOR) {
            if (postEntity.author.uid != UserManager.getInstance().uid) {
                setGone(R.id.delete, false)
            }else {
                setGone(R.id.delete, true)
            }
        }else {
            setGone(R.id.delete, true)
        }

        if (postStatus == NearbyConfig.ROLE_DELETE_BY_AUTHOR) {
            setText(R.id.delete_text, R.string.sorry_the_content_has_been_deleted)
        }else if (postStatus == NearbyConfig.ROLE_OFFLINE_BY_SYRS){
            setText(R.id.delete_text, R.string.content_offline)
        }
    }

    interface OnItemDeleteListener {
        fun onItemDelete(postEntity: PostEntity)
    }
}
