/*
 * Feed row for a post that reposts another post. Each bind picks an attachment by the reposted
 * post's local type, builds each kind at most once per row and reuses it, swaps it into the base
 * holder's attachment container and binds the outer post to it. The media attachment reports gif
 * and video taps back here, and the row then hands that attachment's container to the
 * HomeFeedDelegate host to play inline. As a VideoPlayerView the row lets the host fetch, reset
 * and stop that container. Playback and detail calls read the post kept by the latest bind, so
 * bind must come first.
 */
package com.lanreza.starhalo.ui.home.nearby.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.ui.home.HomeFeedDelegate;
import com.lanreza.starhalo.ui.home.adapter.VideoPlayerView;
import com.lanreza.starhalo.ui.home.nearby.PostDetailActivity;
import com.lanreza.starhalo.ui.home.nearby.post.attach.DeletedAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.FallbackAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.LinkAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.MediaAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.PollAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.PostMediaAttachView;
import com.lanreza.starhalo.ui.home.nearby.post.attach.ProductAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.RepostAttach;
import com.lanreza.starhalo.utils.AppUtils;

public class RepostPostViewHolder extends BasePostViewHolder implements VideoPlayerView {

    private View rootView;
    private MediaAttach mediaAttach;
    private LinkAttach linkAttach;
    private ProductAttach productAttach;
    private PollAttach pollAttach;
    private DeletedAttach deletedAttach;
    private FallbackAttach fallbackAttach;
    /**
     * Attachment mounted by the latest bind that had repost data. It is null until then, and it is
     * left unchanged when a later post has none.
     */
    private RepostAttach attachView;
    private HomeFeedDelegate host;
    private PostEntity postEntity2;

    /**
     * host is dereferenced here, so it must not be null. Its stat key provider is shared with
     * every attachment this row builds.
     */
    public RepostPostViewHolder(View itemView, HomeFeedDelegate host, int feed) {
        super(itemView, host.getStatKeyProvider(), feed);
        this.rootView = itemView;
        this.host = host;
    }

    /**
     * Without repost data, the container and attachView keep what the last mount left. bind then
     * hides that attachment through the attachment's own bindData, which finds no repost data.
     */
    private void mountRepostAttachment(PostEntity entity) {
        if (entity == null || entity.getResourceItem() == null || entity.getResourceItem().getRepostData() == null) {
            return;
        }
        // pick the attachment view by the local type of the reposted post
        switch (entity.getResourceItem().getRepostData().getLocalType()) {
            // These five types share one MediaAttach, which decides per subtype what a tap does.
            case PostEntity.LOCAL_TYPE_VIDEO:
            case PostEntity.LOCAL_TYPE_IMAGE:
            case PostEntity.LOCAL_TYPE_MOMENT:
            case PostEntity.LOCAL_TYPE_GIF:
            case PostEntity.LOCAL_TYPE_TEXT:
                if (mediaAttach == null) {
                    // Only the media attachment gets the host and a PlayCallback.
                    // this::onAttachReady routes its gif and video taps to inline playback.
                    mediaAttach = new MediaAttach(rootView.getContext(), getAttachmentContainer(),
                        host.getStatKeyProvider(), this,
                        getActionPresenter(), host, this::onAttachReady, this);
                }
                attachView = mediaAttach;
                break;
            // Poll reposts use LinkAttach, photo reposts use ProductAttach and article reposts use
            // PollAttach. Each is created lazily like the media one.
            case PostEntity.LOCAL_TYPE_POLL:
                if (linkAttach == null) {
                    linkAttach = new LinkAttach(rootView.getContext(), getAttachmentContainer(),
                        host.getStatKeyProvider(), this,
                        getActionPresenter(), this);
                }
                attachView = linkAttach;
                break;
            case PostEntity.LOCAL_TYPE_PHOTOS:
                if (productAttach == null) {
                    productAttach = new ProductAttach(rootView.getContext(), getAttachmentContainer(),
                        host.getStatKeyProvider(), this,
                        getActionPresenter(), this);
                }
                attachView = productAttach;
                break;
            case PostEntity.LOCAL_TYPE_ARTICLE:
                if (pollAttach == null) {
                    pollAttach = new PollAttach(rootView.getContext(), getAttachmentContainer(),
                        host.getStatKeyProvider(), this,
                        getActionPresenter(), this);
                }
                attachView = pollAttach;
                break;
            // Offline originals get DeletedAttach, whose bindData does nothing.
            case PostEntity.LOCAL_TYPE_OFFLINE:
                if (deletedAttach == null) {
                    deletedAttach = new DeletedAttach(rootView.getContext(), getAttachmentContainer(),
                        host.getStatKeyProvider(), this,
                        getActionPresenter(), this);
                }
                attachView = deletedAttach;
                break;
            // Every type not listed above shares one FallbackAttach.
            default:
                if (fallbackAttach == null) {
                    fallbackAttach = new FallbackAttach(rootView.getContext(), getAttachmentContainer(),
                        host.getStatKeyProvider(), this,
                        getActionPresenter(), this);
                }
                attachView = fallbackAttach;
                break;
        }
        // Clearing first detaches a reused attachment view, since Android's addView throws when
        // the child still has a parent. It also keeps only one attachment in the container.
        getAttachmentContainer().removeAllViews();
        getAttachmentContainer().addView(attachView.getRootView());
    }

    /**
     * Both arguments are ignored. Playback reads the repost data from postEntity2 instead.
     */
    private void onAttachReady(PostEntity entity, PostMediaAttachView attachView) {
        playRepostedMedia();
    }

    @Override
    public void bind(PostEntity entity, String key) {
        super.bind(entity, key);
        // Kept so openComment and playRepostedMedia act on the outer post of the latest bind.
        postEntity2 = entity;
        mountRepostAttachment(postEntity2);
        // Only null here when no bind so far has had repost data.
        if (attachView == null) {
            return;
        }
        // The attachment gets the outer post and pulls the repost data out itself.
        attachView.bindData(entity);
    }

    /**
     * Gives the host the media container to play the reposted post inline. It only works once a
     * media attachment exists and repost data is present, and it skips review status -2. Gif goes
     * through the host's playLooping, every other subtype through the host's playVideo. Controls are
     * hidden afterwards.
     */
    private void playRepostedMedia() {
        if (mediaAttach != null && postEntity2 != null && postEntity2.getResourceItem() != null) {
            // The host is given the reposted post, not the outer one.
            PostEntity entity = postEntity2.getResourceItem().getRepostData();
            if (entity == null || entity.getReview_status() == PostEntity.STATUS_OFFLINE) {
                return;
            }
            if (host != null) {
                if ("gif".equals(entity.getSubCtype())) {
                    host.playLooping(mediaAttach.getContainer(),
                        entity, getLayoutPosition());
                } else {
                    host.playVideo(mediaAttach.getContainer(), entity, getLayoutPosition());
                }
            }
            // Runs even when host is null, as long as the media attachment and repost data exist.
            reportExposure(false);
            mediaAttach.setActive(false);
        }
    }

    /**
     * If this row is the host's current index, the index is cleared and the feed host's player tag
     * is passed with keep-playing on. The player is reset 1000 ms later, not at once. Otherwise
     * keep-playing is turned off and no tag is passed.
     */
    @Override protected void openComment(View view, boolean showComment) {
        Activity activity = AppUtils.findActivity(view);
        int pos = getLayoutPosition();
        // Same branching as MediaAttach.onPostClick, but the detail screen here gets the outer
        // post, not the repost data.
        if (pos == host.getCurrentIndex()) {
            host.setCurrentIndex(-1);
            view.postDelayed(new Runnable() {
                @Override public void run() {
                    // A no-op if this row never built a media attachment.
                    resetPlayer();
                }
            }, 1000L);

            String source = host.getFeedHost().getPlayerTag();
            host.setKeepPlaying(true);
            PostDetailActivity.launch(activity, postEntity2, host.getStatKeyProvider().getStatKey(), itemView,
                source, showComment);
        } else {
            // When the position equals the item count, the container is cleared and controls are
            // restored at once before keep-playing goes off. Every other non-current row only
            // turns keep-playing off.
            if (pos == host.getItemCount()) {
                resetPlayer();
                host.setKeepPlaying(false);
            } else {
                host.setKeepPlaying(false);
            }
            PostDetailActivity.launch(activity, postEntity2, host.getStatKeyProvider().getStatKey(), itemView,
                null, showComment);
        }
    }

    @Override public void playVideo() {
        playRepostedMedia();
    }

    /**
     * Null until a media-type repost has been mounted on this row once.
     */
    @Override public ViewGroup getVideoContainer() {
        if (mediaAttach == null) {
            return null;
        }
        return mediaAttach.getContainer();
    }

    /**
     * Removes whatever the host put in the container and shows the controls again, undoing the
     * setActive(false) in playRepostedMedia.
     */
    @Override public void resetPlayer() {
        if (mediaAttach == null) {
            return;
        }
        mediaAttach.getContainer().removeAllViews();
        mediaAttach.setActive(true);
    }

    @Override public void showCommentInput() {

    }

    /**
     * Delegates to the media view's showCompleteView. Nothing happens if no media attachment
     * exists.
     */
    @Override public void showCompleteView() {
        if (mediaAttach == null) {
            return;
        }
        mediaAttach.stopMedia();
    }

    @Override
    public BaseContentEntity getEntity() {
        // Null until a media attachment exists. Otherwise it returns whatever that attachment's
        // last bind stored.
        if (mediaAttach == null) {
            return null;
        }
        return mediaAttach.getRepostEntity();
    }
}
