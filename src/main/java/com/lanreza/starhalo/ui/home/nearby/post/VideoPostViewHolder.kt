/*
 * Shows a media post and acts as the feed's video player slot for that row. Taps on the attachment
 * are routed by the post's subCtype: moments and pictures open their own screens, gif and video
 * play inline through the adapter delegate, and text opens post detail. Inline play hides the
 * attachment controls, and resetPlayer clears the container and shows the controls again. Opening
 * detail while this row is the delegate's current index passes the player key across and keeps
 * playback going.
 */
package com.lanreza.starhalo.ui.home.nearby.post

import android.view.View
import android.view.ViewGroup
import com.lanreza.starhalo.entity.BaseContentEntity
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.entity.VideoEntity
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity
import com.lanreza.starhalo.ui.home.HomeFeedDelegate
import com.lanreza.starhalo.ui.home.adapter.VideoPlayerView
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity
import com.lanreza.starhalo.ui.home.nearby.post.attach.PostMediaAttachView
import com.lanreza.starhalo.ui.moment.MomentDetailActivity
import com.lanreza.starhalo.utils.AppUtils

class VideoPostViewHolder(view: View, val adapterDelegate: HomeFeedDelegate, viewType: Int) : BasePostViewHolder(view, adapterDelegate.statKeyProvider, viewType), VideoPlayerView {
    /**
     * Unlike the other holders, this attachment also receives the base holder's actionPresenter.
     */
    private val videoAttach: PostMediaAttachView = PostMediaAttachView(view.context, attachmentContainer, adapterDelegate.statKeyProvider, actionPresenter, this)

    init {
        attachmentContainer.addView(videoAttach.rootView)
        videoAttach.listener = object : PostMediaAttachView.OnAttachActionListener {
            override fun onItemClick(view: View?) {
                // A tap is ignored unless both the clicked view and a bound post exist, and a
                // subCtype that matches none of the branches also does nothing.
                view ?: return
                postEntity ?: return
                // open the screen that fits the post's sub type
                if ("moment" == postEntity!!.subCtype) {
                    val entity = VideoEntity(postEntity)
                    MomentDetailActivity.launchWithVideo(AppUtils.findActivity(view), entity, adapterDelegate.statKeyProvider.statKey, view)
                    reportExposure(true)
                } else if ("gif" == postEntity!!.subCtype
                        || "video" == postEntity!!.subCtype) {
                    playPostMedia()
                } else if ("picture" == postEntity!!.subCtype) {
                    val entity = VideoEntity(postEntity)
                    ImageDetailV2Activity.start(AppUtils.findActivity(view), entity, adapterDelegate.statKeyProvider.statKey, null)
                    reportExposure(true)
                } else if ("text" == postEntity!!.subCtype) {
                    openComment(view, false)
                }
            }

            override fun onMediaReady() {
            }
        }
    }

    override fun bind(entity: PostEntity?, referer: String?) {
        super.bind(entity, referer)
        this.shareImageView.reset()
        videoAttach.bindPost(entity)
    }

    override fun openComment(view: View, showComment: Boolean) {
        postEntity ?: return
        var playCursor: String? = null
        // This row is the one currently playing. currentIndex becomes -1, and the player key is
        // passed to the detail screen as playCursor. Launch runs right away, but the container is
        // cleared only a second later through postDelayed.
        if (layoutPosition == adapterDelegate.currentIndex) {
            adapterDelegate.currentIndex = -1
            itemView.postDelayed({ resetPlayer() }, 1000)
            playCursor = adapterDelegate.feedHost.playerKey
            adapterDelegate.setKeepPlaying(true)
        } else {
            if (layoutPosition == adapterDelegate.itemCount) {
                resetPlayer()
            }
            // For any other row, playCursor stays null and the delegate is told not to keep
            // playing.
            adapterDelegate.setKeepPlaying(false)
        }

        PostDetailActivity.launch(AppUtils.findActivity(view), postEntity, adapterDelegate.statKeyProvider.statKey, itemView, playCursor, showComment)
        reportExposure(true)
    }

    private fun playPostMedia() {
        // Unbound rows and offline posts never start playback.
        if (postEntity == null || postEntity!!.review_status == PostEntity.STATUS_OFFLINE) {
            return
        }
        if ("gif" == postEntity!!.subCtype) {
            // gif plays looping in the container; other media play as video and trigger the
            // share animation.
            adapterDelegate.playLooping(videoAttach.getVideoContainer(), postEntity, layoutPosition)
        } else {
            adapterDelegate.playVideo(videoAttach.getVideoContainer(), postEntity, layoutPosition)
            shareImageView.postShareAnim()
        }

        // Both play paths report exposure with false, unlike the detail launches, which pass true.
        // The controls then stay hidden until resetPlayer shows them again.
        reportExposure(false)
        videoAttach.setControlsVisible(false)
    }

    /**
     * VideoPlayerView entry point, which goes through the same offline and subCtype checks as a
     * tap.
     */
    override fun playVideo() {
        playPostMedia()
    }

    override fun getVideoContainer(): ViewGroup {
        return videoAttach.getVideoContainer()
    }

    override fun resetPlayer() {
        // Emptying the container detaches any player view placed there by playPostMedia.
        videoAttach.getVideoContainer().removeAllViews()
        videoAttach.setControlsVisible(true)
    }

    override fun showCompleteView() {
        videoAttach.showCompleteView()
    }

    override fun getEntity(): BaseContentEntity? {
        return postEntity
    }

    override fun showCommentInput() {
    }
}
