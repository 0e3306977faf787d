/*
 * Attachment for video, image, moment, gif and text reposts. It puts a PostMediaAttachView into
 * the base content frame, binds it with the repost data and routes taps by the repost's subtype.
 * Moments open MomentDetailActivity, and pictures open ImageDetailV2Activity. Gif and video go
 * through the PlayCallback to the owning row for inline play, and text opens PostDetailActivity
 * through onPostClick. onPostClick also adjusts the HomeFeedDelegate's current index and
 * keep-playing flag before launching. getContainer and setActive expose the player container and
 * control visibility to the row.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity;
import com.lanreza.starhalo.ui.home.HomeFeedDelegate;
import com.lanreza.starhalo.ui.home.ShareAnimationController.ActionPresenter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity;
import com.lanreza.starhalo.ui.home.nearby.post.BasePostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener;
import com.lanreza.starhalo.ui.moment.MomentDetailActivity;
import com.lanreza.starhalo.utils.AppUtils;

public class MediaAttach extends RepostAttach {

    private PostMediaAttachView mediaView;
    private HomeFeedDelegate host;
    private MediaAttach self;
    /**
     * Set by the row to its onAttachReady. If null, gif and video taps do nothing.
     */
    private PlayCallback callback;

    /**
     * Called with the repost data and the media view when a gif or video repost is tapped.
     */
    public interface PlayCallback {
        void startPlay(PostEntity entity, PostMediaAttachView mediaAttachView);
    }

    public MediaAttach(Context context, ViewGroup group, StatKeyProvider provider, BasePostViewHolder holder,
        ActionPresenter presenter, HomeFeedDelegate host, PlayCallback callback, PostActionListener listener) {
        // The base constructor has already found contentFrame, so bindView below can add into it.
        super(context, group, provider, holder, presenter, listener);
        this.host = host;
        this.callback = callback;
        this.self = this;
        bindView(getRootView(), presenter);
    }

    /**
     * In this class, callback is the PlayCallback field, which hides the base's ActionPresenter
     * field of the same name. The presenter parameter is that ActionPresenter.
     */
    public void bindView(View view, ActionPresenter presenter) {
        mediaView = new PostMediaAttachView(context2, group, feed, presenter, innerListener);
        contentFrame.addView(mediaView.getRootView());
        // Subtypes other than the four tested below are ignored on tap.
        mediaView.setListener(new PostMediaAttachView.OnAttachActionListener() {
            @Override public void onItemClick(View view) {
                if (repostPost == null) {
                    return;
                }
                if ("moment".equals(repostPost.getSubCtype())) {
                    // The repost data is wrapped in a VideoEntity for the moment screen. The
                    // picture branch does the same.
                    VideoEntity entity = new VideoEntity(repostPost);
                    MomentDetailActivity.launchWithVideo(AppUtils.findActivity(view), entity,
                        feed.getStatKey(), view);
                    // Opening another screen is reported to the post callbacks as playback
                    // stopped.
                    if (getPostCallbacks() != null) {
                        getPostCallbacks().onPlayStateChanged(false);
                    }
                } else if ("gif".equals(repostPost.getSubCtype())
                    || "video".equals(repostPost.getSubCtype())) {
                    // gif and video play inline through the holder
                    if (callback != null) {
                        callback.startPlay(repostPost, mediaView);
                    }
                } else if ("picture".equals(repostPost.getSubCtype())) {
                    VideoEntity entity = new VideoEntity(repostPost);
                    ImageDetailV2Activity.start(AppUtils.findActivity(view), entity,
                        feed.getStatKey(), null);
                    if (getPostCallbacks() != null) {
                        getPostCallbacks().onPlayStateChanged(false);
                    }
                } else if ("text".equals(repostPost.getSubCtype())) {
                    // Text reposts open the post detail through the same path as a title tap.
                    onPostClick(view, false);
                }
            }

            @Override public void onMediaReady() {

            }
        });
    }

    public PostMediaAttachView getMediaView() {
        return mediaView;
    }

    @Override
    public void onPostClick(View view, boolean isBtnClick) {
        // Follows the same rules as the row's openComment. On the host's current index it clears
        // the index, passes the feed host's player tag with keep-playing on, and clears the
        // container 1000 ms later.
        if (repostPost == null || holder == null) {
            return;
        }
        // Stays null unless this row is the host's current index, in which case the detail screen
        // gets the player tag.
        String newSource = null;
        // Without a host, the feed state is left alone and only the launch and callback run.
        if (host != null) {
            int pos = holder.getLayoutPosition();
            if (pos == host.getCurrentIndex()) {
                host.setCurrentIndex(-1);
                view.postDelayed(new Runnable() {
                    @Override public void run() {
                        getContainer().removeAllViews();
                        setActive(true);
                    }
                }, 1000L);
                newSource = host.getFeedHost().getPlayerTag();
                host.setKeepPlaying(true);
            } else {
                // When the position equals the item count, the container is cleared and controls
                // are shown at once before keep-playing is turned off.
                if (pos == host.getItemCount()) {
                    getContainer().removeAllViews();
                    setActive(true);
                    host.setKeepPlaying(false);
                } else {
                    host.setKeepPlaying(false);
                }
            }
        }
        // context2 must be an Activity here, or the cast throws ClassCastException.
        PostDetailActivity.launch((Activity) context2, repostPost, feed.getStatKey(),
            self.getRootView(), newSource, isBtnClick);
        if (getPostCallbacks() != null) {
            getPostCallbacks().onPlayStateChanged(false);
        }
    }

    @Override
    public void bindData(PostEntity entity) {
        super.bindData(entity);
        // repostPost may be null here. In that case the base has already hidden the root view.
        mediaView.bindPost(repostPost);
    }

    /**
     * Container the host plays into. The row exposes it as getVideoContainer.
     */
    public ViewGroup getContainer() {
        return mediaView.getVideoContainer();
    }

    /**
     * true shows the controls and false hides them. The row hides them once playback is handed to
     * the host.
     */
    public void setActive(boolean active) {
        mediaView.setControlsVisible(active);
    }

    /**
     * Called by the row's showCompleteView.
     */
    public void stopMedia() {
        mediaView.showCompleteView();
    }
}
