/*
 * Binds one post row in a feed list and handles every click on it. bind picks one of three layouts
 * from the post: a deleted notice, an update prompt when the first attachment type is not
 * recognised, or the normal card with title, hot comments, follow button and comment input. Inline
 * playback runs through the shared playManager and feedPlayer. playMedia starts a gif or video in
 * containerLayout, releasePlayer empties that container and shows the cover again, and
 * showCompleteView puts an end-of-playback panel in its place. Click handlers open detail,
 * profile, picture or comment-input screens and report statistics, and a static id set shared by
 * all holders remembers which rows have shown the comment input.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixnobex.feature.base.host.HostService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.StatEvent;
import com.ixnobex.feature.comment.logic.format.CommentFormatHelper;
import com.ixnobex.feature.comment.publish.CommentPublishCallback;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.publish.service.CommentInputService;
import com.ixnobex.feature.comment.view.ChildCommentView;
import com.ixnobex.feature.picture.ui.PictureFragment;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.TimeUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.widget.AvatarView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.config.DebugConfig;
import com.lanreza.starhalo.entity.AttachmentEntity;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.ContentDeleteHelper;
import com.lanreza.starhalo.helper.LoginGuide;
import com.lanreza.starhalo.helper.PostMoreMenu;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity;
import com.lanreza.starhalo.ui.home.AppUpdateHelper;
import com.lanreza.starhalo.ui.home.DefaultFeedHelper;
import com.lanreza.starhalo.ui.home.FeedPlayer;
import com.lanreza.starhalo.ui.home.FeedStatistics;
import com.lanreza.starhalo.ui.home.adapter.BaseFeedOperaViewHolder;
import com.lanreza.starhalo.ui.home.adapter.FeedContentHolder;
import com.lanreza.starhalo.ui.home.helper.FeedHelper;
import com.lanreza.starhalo.ui.moment.MomentDetailActivity;
import com.lanreza.starhalo.ui.user.FollowHelper;
import com.lanreza.starhalo.ui.user.UserProfileHelper;
import com.lanreza.starhalo.ui.widget.DownloadProgressView;
import com.lanreza.starhalo.ui.widget.PostTitleView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import io.github.prototypez.appjoint.AppJoint;

import java.util.HashSet;
import java.util.List;

/**
 * Click wiring happens once in the constructor, and the handlers read the postEntity field at
 * click time, so they always act on the post from the latest bind call.
 */
public class PostViewHolder extends BaseFeedOperaViewHolder implements View.OnClickListener, FeedContentHolder, PlayableHolder {

    /**
     * Row views are looked up once when the holder is created and reused on every rebind of this
     * recycled row.
     */
    public View downloadLayout = getView(R.id.ll_download);
    public ImageView thumbView = getView(R.id.iv_thumb);

    /**
     * Holds the inline player, or the completion panel after playback ends; bindNormal and
     * releasePlayer empty it.
     */
    public FrameLayout containerLayout = getView(R.id.fl_container);

    public FrameLayout playerLayout = getView(R.id.flLayout);

    public ViewGroup writeCommentLayout = getView(R.id.write_comment_layout);
    /**
     * Set at the start of bind; the click handlers, hot comments and completion panel read it, and
     * several of them return early while it is null.
     */
    private PostEntity postEntity;

    /**
     * One of the FeedType constants. It decides the delete button, the delete text, the date
     * format, the follow button and the nearby flag of the more menu.
     */
    private int feedType;

    /**
     * Follow button inside the completion panel. It stays null until showCompleteView inflates the
     * follow variant, so every use checks for null.
     */
    private TextView completeFollowView;
    private View completeView;
    /**
     * Download view of the replay panel; it carries the post as its tag and is passed to
     * onDownloadClick.
     */
    private DownloadProgressView downloadProgress;
    
    /**
     * When this row is the one playing, playback is paused and the player's tag is passed on with
     * continue-play set, so the detail screen gets the player's state. Otherwise continue-play is
     * cleared, and a player left on this row from the last play is released at once.
     */
    @Override
    protected void openDetail(View view, boolean isShowKeyboard) {
        Activity activity = AppUtils.getActivity(view);
        if (activity != null) {
            String position = null;
            if (playManager.getPlayingPosition() == getLayoutPosition()) {
                if (playManager.getPlayer().isPlaying()) {
                    playManager.getPlayer().getController().pause();
                }
                // The playing position is reset to -1 right away so this row no longer counts as
                // playing, but the player view is only removed one second later by the delayed
                // releasePlayer.
                playManager.setPlayingPosition(-1);
                containerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        releasePlayer();
                    }
                }, 1000);
                position = playManager.getPlayer().getPlayerTag();
                playManager.setContinuePlay(true);
            } else {
                if (playManager.getLastPlayPosition() == getLayoutPosition()) {
                    releasePlayer();
                    playManager.setContinuePlay(false);
                } else {
                    playManager.setContinuePlay(false);
                }
            }
            // The detail screen gets playerLayout and the player tag, which is null when this row
            // was not playing; isShowKeyboard is true when the tap came from the comment area.
            PostDetailActivity.start(activity, postEntity, playManager.getSource().getReferer(), playerLayout, position, isShowKeyboard);
            new FeedStatistics().reportEnterDetail(postEntity, playManager.getSource(), true);

            new FeedStatistics().reportItemClick(postEntity, playManager.getSource());

            getFeedHelper().onItemClick(postEntity);
        }
    }

    /**
     * Creates a DefaultFeedHelper with the "feed" label on first use and caches it in feedHelper,
     * unless one was assigned earlier.
     */
    @Override
    protected FeedHelper getFeedHelper() {
        if (feedHelper == null) {
            feedHelper = new DefaultFeedHelper(itemView.getContext(), "feed");
        }
        return feedHelper;
    }

    FeedHelper feedHelper;

    /**
     * type is a FeedType constant. commentPuber is stored and passed to the comment input fragment
     * that onCommentClick opens.
     */
    public PostViewHolder(View itemView, FeedPlayer feedPlayer, CommentPublishCallback commentPuber, int type) {
        super(itemView, feedPlayer);
        screenWidth = ScreenUtil.getScreenWidth(itemView.getContext());
        thumbWidth = ScreenUtil.getScreenWidth(itemView.getContext());
        // Video height is 0.5625 of the screen width, cast down to an int: a 1080 px wide screen
        // gives 607.5, stored as 607.
        videoHeight = (int) (ScreenUtil.getScreenWidth(itemView.getContext()) * 0.5625f);

        commentPublisher = commentPuber;

        feedType = type;

        // The cover helper wraps playerLayout; playMedia and showCompleteView hide the cover and
        // releasePlayer shows it again.
        playbackHelper = new PlaybackCoverHelper(playerLayout);

        getView(R.id.header).setOnClickListener(v -> onHeaderClick(v));
        getView(R.id.user_info_layout).setOnClickListener(v -> onUserInfoClick(v));
        getView(R.id.comment_layout).setOnClickListener(v -> onCommentLayoutClick(v));
        getView(R.id.top_layout).setOnClickListener(v -> onTopLayoutClick(v));
        getView(R.id.tvFollow).setOnClickListener(v -> onFollowClick(v));
        getView(R.id.tvTextPost).setOnClickListener(v -> onTextPostClick(v));
        getView(R.id.iv_thumb).setOnClickListener(v -> onThumbClick(v));
    }

    private void onHeaderClick(View v) {
        openUserProfile(postEntity, v);
    }

    private void onUserInfoClick(View v) {
        openUserProfile(postEntity, v);
    }

    private void onCommentLayoutClick(View v) {
        openDetail(v, true);
    }

    private void onTopLayoutClick(View v) {
        openDetail(v, false);
    }

    private void onFollowClick(View v) {
        follow(v);
    }

    private void onTextPostClick(View v) {
        openDetail(v, false);
    }

    /**
     * Branches on the post's sub-type. A moment opens the moment detail screen, gif or video plays
     * inline, a picture opens the image detail screen, and text opens the post detail. Any other
     * sub-type opens nothing, but the thumb click is still reported for every non-null post.
     */
    private void onThumbClick(View v) {
        if (postEntity == null) {
            return;
        }

        if ("moment".equals(postEntity.getSubCtype())) {
            VideoEntity momentEntity = new VideoEntity(postEntity);
            MomentDetailActivity.start(AppUtils.getActivity(v), momentEntity, playManager.getSource().getReferer(), containerLayout);

            getFeedHelper().onItemClick(postEntity);
            playManager.getStatistics().reportOpenFullScreen(momentEntity, playManager.getSource());
            playManager.getStatistics().reportItemClick(momentEntity, playManager.getSource());

        } else if ("gif".equals(postEntity.getSubCtype()) || "video".equals(postEntity.getSubCtype())) {
            playMedia();

        } else if ("picture".equals(postEntity.getSubCtype())) {
            VideoEntity imageDetailEntity = new VideoEntity(postEntity);
            ImageDetailV2Activity.start(AppUtils.getActivity(containerLayout), imageDetailEntity, playManager.getSource().getReferer(), containerLayout);

            getFeedHelper().onItemClick(postEntity);
            playManager.getStatistics().reportItemClick(postEntity, playManager.getSource());
            playManager.getStatistics().reportOpenFullScreen(imageDetailEntity, playManager.getSource());
            playManager.getStatistics().reportPictureView(imageDetailEntity, false, playManager.getSource());

        } else if ("text".equals(postEntity.getSubCtype())) {
            openDetail(v, false);
        }
        playManager.getStatistics().reportThumbClick(postEntity, playManager.getSource().getReferer());
    }

    ItemDeleteListener deleteListener;

    public void setDeleteListener(ItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Does nothing for a null post or review status -2, the status bind sends to the deleted
     * layout. A gif goes to playGif; every other sub-type goes to playVideo, followed by the share
     * animation. Both cases pass the row's layout position so playManager can tell which row is
     * playing.
     */
    private void playMedia() {
        if (postEntity == null ||
                postEntity.getReview_status() == -2) {
            return;
        }

        if ("gif".equals(postEntity.getSubCtype())) {
            playManager.playGif(containerLayout, postEntity, getLayoutPosition());
        } else {
            playManager.playVideo(containerLayout, postEntity, getLayoutPosition());
            feedPlayer.postShareAnim();
        }
        getFeedHelper().onItemClick(postEntity);

        new FeedStatistics().reportItemClick(postEntity, playManager.getSource());

        // The cover is hidden only after the player has been put into containerLayout, so the
        // cover no longer sits over the player.
        playbackHelper.setCoverVisible(false);
    }

    @Override
    public void showReviewLayout() {
        // Skips deleted posts (review_status -2). Recording the id lets bindNormal show the input
        // again when this row is rebound.
        if (postEntity == null || postEntity.getReview_status() == -2) {
            return;
        }

        if (writeCommentLayout != null) {
            writeCommentLayout.setVisibility(View.VISIBLE);

            new FeedStatistics().reportCommentInputShow(playManager.getSource().getReferer(), postEntity.getSubCtype());
            shownItemIds.add(postEntity.getItem_id());
        }
    }

    /**
     * Static, so the set is shared by every PostViewHolder and outlives single rows. Entries are
     * removed only by clearShownIds.
     */
    private static HashSet<String> shownItemIds = new HashSet<>();

    @Override
    public void onAttached() {
        super.onAttached();
        bindHotComments();
    }

    @Override
    public void onDetached() {

    }

    @Override
    public ViewGroup getContainer() {
        return containerLayout;
    }

    @Override
    public void onPlayRequested() {
        playMedia();
    }

    @Override
    public ViewGroup getPlayContainer() {
        return containerLayout;
    }

    /**
     * Removes whatever the container holds, player or completion panel, and shows the cover,
     * leaving the row as it looks before playback.
     */
    @Override
    public void releasePlayer() {
        containerLayout.removeAllViews();
        playbackHelper.setCoverVisible(true);
    }

    /**
     * The deleted check runs first. A post with review status -2 shows the deleted notice even
     * when its attachment type is unknown, and only the remaining posts go through
     * isUnsupportedType.
     */
    public void bind(final PostEntity postEntity) {
        this.postEntity = postEntity;

        if (postEntity.getReview_status() == -2) {
            bindDeleted(postEntity);
        } else if (isUnsupportedType(postEntity)) {
            bindUpdate(postEntity);
        } else {
            bindNormal(postEntity);
        }
    }

    /**
     * Shows the header, title row and the update prompt, and hides the media, follow, review,
     * actions, comments and more button. currentPost is set first because bindTitleAndDistance
     * reads the avatar from currentPost, not from its argument.
     */
    private void bindUpdate(PostEntity postEntity) {
        currentPost = postEntity;
        setGone(R.id.top_layout,true);
        setGone(R.id.delete_layout,false);
        setGone(R.id.flLayout,false);

        setGone(R.id.tvFollow,false);
        setGone(R.id.tvReview,false);
        setGone(R.id.ll_bottom_opera,false);
        setGone(R.id.comment_layout,false);


        View updateView = getView(R.id.update);
        setGone(R.id.update,true);
        setGone(R.id.not_support_text,true);
        setGone(R.id.ivMore,false);
        setText(R.id.not_support_text,R.string.update_text);

        bindTitleAndDistance(postEntity);
        // The title view is hidden after bindTitleAndDistance has filled it, so only the nickname,
        // avatar and distance line stay visible.
        setGone(R.id.tvTitle,false);
        updateView.setOnClickListener(v -> onUpdateClick(updateView, v));

    }



    /**
     * The updateView and v arguments are the same clicked view; the activity for the update dialog
     * is found from updateView.
     */
    private void onUpdateClick(View updateView,View v) {
        AppUpdateHelper.showUpdate(AppUtils.getActivity(updateView), playManager.getSource().getReferer());
    }

    /**
     * Only the first attachment decides. A null or empty list or a null first element counts as
     * unsupported.
     */
    private boolean isUnsupportedType(PostEntity postEntity) {
        if (postEntity.getAttachments() == null || postEntity.getAttachments().isEmpty()) {
            return true;
        }

        AttachmentEntity attachmentEntity = postEntity.getAttachments().get(0);
        if (attachmentEntity != null) {
            // Only these six ctype values count as supported. For example, a first attachment with
            // ctype "audio" returns true and the row shows the update prompt, whatever the later
            // attachments are.
            if ("picture".equals(attachmentEntity.getCtype())
                    || "moment".equals(attachmentEntity.getCtype())
                    || "video".equals(attachmentEntity.getCtype())
                    || "gif".equals(attachmentEntity.getCtype())
                    || "post".equals(attachmentEntity.getCtype())
                    || "text".equals(attachmentEntity.getCtype())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Hides every content section and shows only delete_layout. currentPost is set here because
     * onDeleteClick passes currentPost to ContentDeleteHelper.
     */
    private void bindDeleted(PostEntity postEntity) {
        currentPost = postEntity;
        setVisible(R.id.delete_layout, true);
        setGone(R.id.top_layout, false);
        setGone(R.id.flLayout, false);
        setGone(R.id.ll_bottom_opera, false);
        setGone(R.id.comment_layout, false);
        setGone(R.id.update, false);
        setGone(R.id.not_support_text, false);


        getView(R.id.delete).setOnClickListener(v -> onDeleteClick(postEntity, v));


        // The delete button is shown only in the history and own-posts feeds. In every other feed
        // the deleted notice has no button.
        if (feedType == FeedType.HISTORY || feedType == FeedType.MINE) {
            setGone(R.id.delete, true);
        } else {
            setGone(R.id.delete, false);
        }

        // Only the favorite and own-posts feeds set a delete text. Other feed types keep whatever
        // text delete_text already holds.
        if (feedType == FeedType.FAVORITE) {
            setText(R.id.delete_text, R.string.sorry_the_content_has_been_deleted);
        } else if (feedType == FeedType.MINE) {
            setText(R.id.delete_text, R.string.content_offline);
        }


    }

    /**
     * In the history feed the row is only removed locally through removeItem(false). Every other
     * feed asks ContentDeleteHelper to delete currentPost. Either way the delete listener, if one
     * is set, gets the post captured at bind time.
     */
    private void onDeleteClick(PostEntity postEntity, View v) {
        if (feedType == FeedType.HISTORY) {
            removeItem(false);
        } else {
            ContentDeleteHelper.delete(currentPost, playManager.getSource().getReferer());
        }

        if (deleteListener != null) {
            deleteListener.onItemDelete(postEntity);
        }
    }

    /**
     * Resets every section a recycled row may have changed in another state: it shows the card,
     * hides the delete and update views, rebinds the cover, and clears any player or completion
     * panel left in the container.
     */
    private void bindNormal(PostEntity postEntity) {
        super.bindOperaData(postEntity);
        setGone(R.id.delete_layout, false);
        setGone(R.id.top_layout, true);
        setGone(R.id.flLayout, true);
        setGone(R.id.ll_bottom_opera, true);
        setGone(R.id.ivMore, true);
        setGone(R.id.update, false);
        setGone(R.id.not_support_text, false);

        playbackHelper.bind(postEntity, playManager.getSource().getReferer());
        View moreView = getView(R.id.ivMore);
        bindDebugInfo(postEntity);
        moreView.setOnClickListener(v -> showMoreMenu(moreView, postEntity, v));

        // Emptying the container and resetting feedPlayer keeps a player or completion panel from
        // an earlier post from showing on this recycled row.
        containerLayout.removeAllViews();
        feedPlayer.reset();
        bindTitleAndDistance(postEntity);
        bindHotComments();
        updateFollowState(postEntity.getAuthor());

        writeCommentLayout.setOnClickListener(v -> onCommentClick(postEntity, v));
        // The comment input is visible only when showReviewLayout has recorded this post's id
        // earlier. Otherwise it is hidden, even if this row showed it for a different post.
        if (shownItemIds.contains(postEntity.getItemId())) {
            writeCommentLayout.setVisibility(View.VISIBLE);
        } else {
            writeCommentLayout.setVisibility(View.GONE);
        }

        // The small avatar beside the comment input is bound only for a logged-in user; when
        // logged out it keeps whatever it showed before.
        if (UserManager.getInstance().isLogin()) {
            AvatarView headerMe = getView(R.id.header_me);
            headerMe.bindData(UserManager.getInstance().getUser().getAvatar(), UserManager.getInstance().getUser().getVerified());
        }

        // The review marker appears only in the own-posts feed and only for review status -1.
        if (feedType == FeedType.MINE && postEntity.getReview_status() == -1) {
            setVisible(R.id.tvReview, true);
        } else {
            setVisible(R.id.tvReview,false);
        }

        if (postEntity.isStickyOnTop()) {
            setVisible(R.id.top_view,true);
        } else {
            setVisible(R.id.top_view,false);
        }
    }

    /**
     * The activity found from the more button is cast to FragmentActivity for the menu. The last
     * argument is true only in the nearby feed.
     */
    private void showMoreMenu(View moreView, PostEntity postEntity, View v) {
        PostMoreMenu menu = new PostMoreMenu((FragmentActivity) AppUtils.getActivity(moreView),
                postEntity,
                getFeedHelper(),
                playManager.getSource(),
                feedType == FeedType.NEARBY);

        menu.show();
    }

    private CommentPublishCallback commentPublisher;

    /**
     * Opens the comment input fragment that the CommentInputService from AppJoint creates, with an
     * empty string and null as its third and fourth arguments. The result goes back to the
     * commentPublisher given to the constructor, and the fragment is shown on the host activity's
     * support fragment manager with the tag "InputCommentFragment".
     */
    private void onCommentClick(PostEntity postEntity, View v) {
        AppJoint.service(CommentInputService.class)
                .createInputFragment(postEntity.getItemId(), postEntity.getAuthorId(), "", null, postEntity.getCtype(), playManager.getSource().getReferer(), commentPublisher)
                .show(((FragmentActivity) AppUtils.getActivity(writeCommentLayout)).getSupportFragmentManager(),"InputCommentFragment");
    }

    int screenWidth;
    int videoHeight;
    int thumbWidth;

    /**
     * ctime is in seconds and is turned into milliseconds for the date math. User and own-posts
     * feeds show an absolute date and time. Other feeds show the location, with a relative time in
     * front when the post is less than seven whole days old.
     */
    private void bindTitleAndDistance(PostEntity postEntity) {
        setGone(R.id.distance, true);
        PostTitleView titleView = getView(R.id.tvTitle);
        titleView.setupData(postEntity, playManager.getSource().getReferer(), getView(R.id.tvShowMore));
        long postTime = postEntity.getCtime() * 1000L;
        if (feedType == FeedType.USER || feedType == FeedType.MINE) {
            setText(R.id.distance, TimeUtils.format(postTime, "yyyy-MM-dd HH:mm"));
        } else {
            long currentTime = System.currentTimeMillis();
            // Whole days between now and the post, truncated. A post 6.9 days old gives 6 and
            // keeps the relative time, while one 7.2 days old gives 7 and shows only the location.
            long day = (currentTime - postTime) / (24 * 60 * 60000);
            // formatRelativeTime receives ctime in seconds, not the millisecond postTime computed
            // above.
            setText(R.id.distance, (day < 7 ? TimeUtils.formatRelativeTime(titleView.getContext(), postEntity.getCtime()) + " \u2022 " : "") + AppUtils.formatLocation(postEntity.getDistance(), postEntity.getCity(), postEntity.getState()));
        }
        setText(R.id.nickname, postEntity.getAuthor() == null ? "" : postEntity.getAuthor().getNickname());
        AvatarView headerView = getView(R.id.header);
        // The avatar is taken from currentPost, so callers must set currentPost before this call,
        // as bindUpdate and bindDeleted do.
        if (currentPost.getAuthor() != null) {
            headerView.bindData(currentPost.getAuthor().getAvatar(), currentPost.getAuthor().getVerified());
        }
    }

    /**
     * In debug builds the row shows the post's debug info, and a long press copies it to the
     * clipboard. Otherwise the view is hidden and its listener and text are cleared, so a recycled
     * row does not keep debug data.
     */
    private void bindDebugInfo(final PostEntity itemEntity) {
        if (DebugConfig.isDebug) {
            TextView debugInfoView = getView(R.id.debug_info);
            debugInfoView.setVisibility(View.VISIBLE);
            debugInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context context = PostViewHolder.this.itemView.getContext();
                    AppUtils.copyToClipboard(context, itemEntity.getDebug_info());
                    ToastUtils.show(context, R.string.copy_successfully);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            debugInfoView.setText(itemEntity.getDebug_info());
        } else {
            TextView debugInfoView = getView(R.id.debug_info);
            debugInfoView.setVisibility(View.GONE);
            debugInfoView.setOnLongClickListener(null);
            debugInfoView.setText("");
        }
    }

    /**
     * Shows up to three hot comments. All three rows are hidden first and then shown one by one by
     * list size: with two comments, comment1 and comment2 show and comment3 stays gone. Entries
     * after the third are ignored. Returns without changes while no post is bound.
     */
    private void bindHotComments() {
        if (postEntity == null) {
            return;
        }

        List<CommentEntity> list = postEntity.getHot_comments();
        if (list == null || list.isEmpty()) {
            setGone(R.id.comment_layout, false);
            return;
        }

        setVisible(R.id.comment_layout, true);

        ChildCommentView comment1 = getView(R.id.comment1);
        ChildCommentView comment2 = getView(R.id.comment2);
        ChildCommentView comment3 = getView(R.id.comment3);

        // Tapping a comment row opens the post detail with the keyboard. The CommentClickListener
        // passed to bindData below is a separate listener for that comment's own data.
        comment1.setOnClickListener(v -> onHotComment1Click(v));
        comment2.setOnClickListener(v -> onHotComment2Click(v));
        comment3.setOnClickListener(v -> onHotComment3Click(v));


        comment1.setVisibility(View.GONE);
        comment2.setVisibility(View.GONE);
        comment3.setVisibility(View.GONE);

        if (list.size() > 0) {
            comment1.setVisibility(View.VISIBLE);
            CommentEntity commentEntity = list.get(0);

            comment1.bindData(commentEntity.getBody(), commentEntity.getUserinfo(), commentEntity.getReplyto(), commentEntity.getImg(), commentEntity.getVid(), new CommentClickListener(commentEntity));
        }

        if (list.size() > 1) {
            comment2.setVisibility(View.VISIBLE);
            CommentEntity commentEntity = list.get(1);

            comment2.bindData(commentEntity.getBody(), commentEntity.getUserinfo(), commentEntity.getReplyto(), commentEntity.getImg(), commentEntity.getVid(), new CommentClickListener(commentEntity));
        }

        if (list.size() > 2) {
            comment3.setVisibility(View.VISIBLE);
            CommentEntity commentEntity = list.get(2);

            comment3.bindData(commentEntity.getBody(), commentEntity.getUserinfo(), commentEntity.getReplyto(), commentEntity.getImg(), commentEntity.getVid(), new CommentClickListener(commentEntity));
        }
    }

    private void onHotComment1Click(View v) {
        openDetail(v, true);
    }

    private void onHotComment2Click(View v) {
        openDetail(v, true);
    }

    private void onHotComment3Click(View v) {
        openDetail(v, true);
    }

    /**
     * Holds one hot comment so its click can open the attached picture and report which comment
     * was tapped.
     */
    private class CommentClickListener implements View.OnClickListener {
        private CommentEntity comment;

        public CommentClickListener(CommentEntity comment) {
            this.comment = comment;
        }

        /**
         * Does nothing when the comment has no image. Otherwise it opens the picture full screen
         * and reports "comment_file_click". item_src is "comment" when the comment has no ref and
         * "reply" otherwise. item_type is "me" when the comment's uid equals the current user's
         * uid, and "owner" otherwise, including when there is no current user.
         */
        @Override
        public void onClick(View view) {
            Image imageEntity = comment.getImg();
            if (imageEntity == null) {
                return;
            }

            FragmentContainerActivity.start(view.getContext(),
                    PictureFragment.newInstance(imageEntity, false, playManager.getSource().getReferer()),
                    null);

            UserEntity userEntity = ServiceLocator.getService(HostService.class).getCurrentUser();

            StatEvent.create("comment_file_click")
                    .put("item_id", comment.getVid())
                    .put("referer", playManager.getSource().getReferer())
                    .put("item_fmt", CommentFormatHelper.getItemFormat(comment))
                    .put("item_src", FormatUtils.isEmpty(comment.getRef()) ? "comment" : "reply")
                    .put("card_id", comment.getRefroot())
                    .put("message_id", comment.getCid())
                    .put("item_type", FormatUtils.isEqual(comment.getUid(), userEntity != null ? userEntity.getUid() : null) ? "me" : "owner")
                    .report();

        }
    }

    public void openUserProfile(PostEntity postEntity, View v) {
        //进入个人主页
        UserProfileHelper.open(AppUtils.getActivity(v), postEntity.getAuthor(), playManager.getSource().getReferer());
    }

    /**
     * Returns for a null post and shows the login guide when logged out. Otherwise both follow
     * buttons are disabled for the request, so repeated taps cannot send it twice, and each
     * callback enables them again.
     */
    public void follow(View v) {

        if (postEntity == null) {
            return;
        }

        if (!UserManager.getInstance().isLogin()) {
            //引导登录
            new LoginGuide(playManager.getSource().getReferer(), true).show(v.getContext());
            return;
        }

        UserEntity userEntity = postEntity.getAuthor();

        v.setEnabled(false);
        if (completeFollowView != null) {
            completeFollowView.setEnabled(false);
        }

        new FollowHelper().follow(userEntity, playManager.getSource().getReferer(),
                new FollowHelper.Callback() {
                    @Override
                    public void onSuccess(boolean success) {

                        // The follow state is refreshed even when success is false; only the
                        // thank-you toast depends on it.
                        updateFollowState(userEntity);

                        if (success) {
                            ToastUtils.show(R.string.thank_you_following);
                        }

                        v.setEnabled(true);
                        if (completeFollowView != null) {
                            completeFollowView.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.show(R.string.failed_to_follow);

                        v.setEnabled(true);
                        if (completeFollowView != null) {
                            completeFollowView.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * The follow button shows only when all three hold: the feed is not the own-posts feed, the
     * author is not followed (is_following 0), and the author is not the logged-in user. The
     * completion panel's follow button, when it exists, gets the same visibility.
     */
    private void updateFollowState(UserEntity userEntity) {
        if (userEntity == null) {
            return;
        }

        TextView followView = getView(R.id.tvFollow);
        if (feedType != FeedType.MINE
                && userEntity.getIs_following() == 0
                && !FormatUtils.isEqual(userEntity.getUid(), UserManager.getInstance().getUid())) {
            followView.setText("+ " + itemView.getContext().getString(R.string.follow));
            followView.setVisibility(View.VISIBLE);
            followView.setSelected(true);

            if (completeFollowView != null) {
                completeFollowView.setSelected(true);
                completeFollowView.setVisibility(View.VISIBLE);
            }
        } else {
            followView.setVisibility(View.GONE);

            if (completeFollowView != null) {
                completeFollowView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks one of two end-of-playback panels. The follow panel shows when the author is known,
     * not yet followed and not the current user; otherwise the replay panel shows. Either panel
     * replaces the container's contents and the cover stays hidden.
     */
    @Override
    public void showCompleteView() {
        if (postEntity.getAuthor() == null
                || postEntity.getAuthor().getIs_following() != 0
                // 自己不显示
                || postEntity.getAuthor().getUid().equals(UserManager.getInstance().getUid())) {
            // complete play
            completeView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_video_complete_play, containerLayout, false);
            // The replay panel sends replay, both share buttons and download to
            // onCompleteActionClick. The post is stored as the download view's tag.
            downloadProgress = completeView.findViewById(R.id.dpvDownload);
            View.OnClickListener clickListener = v -> onCompleteActionClick(v);
            completeView.findViewById(R.id.tvReplay).setOnClickListener(clickListener);
            completeView.findViewById(R.id.ivFacebook).setOnClickListener(clickListener);
            completeView.findViewById(R.id.ivWhatApp).setOnClickListener(clickListener);
            downloadProgress.setOnClickListener(clickListener);

            downloadProgress.setTag(postEntity);
            bindDownloadView(downloadProgress);
        } else {
            // complete follow
            completeView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_video_complete_follow, containerLayout, false);

            completeFollowView = completeView.findViewById(R.id.complete_tvFollow);
            completeFollowView.setOnClickListener(v -> onCompleteFollowClick(v));

            completeView.findViewById(R.id.complete_user_layout).setOnClickListener(v -> onCompleteUserClick(v));


            AvatarView headerView = completeView.findViewById(R.id.complete_header);
            TextView nicknameView = completeView.findViewById(R.id.complete_nickname);
            TextView followInfoView = completeView.findViewById(R.id.complete_follow_info);

            nicknameView.setText(postEntity.getAuthor().getNickname());
            int followers = postEntity.getAuthor().getFollowers();
            int posts = postEntity.getAuthor().getAll_post();
            // The count line is hidden only when both counts are zero. For example, 12 followers
            // and 3 posts read "12 <followers> · 3 <posts>", with the words taken from string
            // resources.
            if (posts == 0 && followers == 0) {
                followInfoView.setVisibility(View.GONE);
            } else {
                followInfoView.setVisibility(View.VISIBLE);
                followInfoView.setText(followers + " " + itemView.getContext().getString(R.string.followers) + " " + "\u00B7" + " " + posts + " " + itemView.getContext().getString(R.string.posts));
            }
            headerView.bindData(postEntity.getAuthor().getMidAvatar(), postEntity.getAuthor().getVerified());
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserProfile(postEntity, v);
                }
            });

            // Replay in the follow panel does the same as the replay case in
            // onCompleteActionClick: it restarts inline playback and reports the replay.
            completeView.findViewById(R.id.complete_tvReplay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playMedia();
                    new FeedStatistics().reportReplay(postEntity, playManager.getSource());
                }
            });
        }
        containerLayout.removeAllViews();
        containerLayout.addView(completeView);

        playbackHelper.setCoverVisible(false);
    }

    private void onCompleteFollowClick(View v) {
        follow(v);
    }

    private void onCompleteUserClick(View v) {
        openUserProfile(postEntity, v);
    }

    /**
     * One listener serves all four replay-panel views and switches on the view id. "video_end" is
     * passed as the source label of the download and share actions.
     */
    private void onCompleteActionClick(View v) {
        switch (v.getId()) {
            case R.id.dpvDownload:
                onDownloadClick(downloadProgress, "video_end");
                break;

            case R.id.ivFacebook:
                shareToFacebook("video_end");
                break;

            case R.id.ivWhatApp:
                shareToWhatsApp("video_end");
                break;

            case R.id.tvReplay:
                playMedia();
                new FeedStatistics().reportReplay(postEntity, playManager.getSource());
                break;
        }
    }

    @Override
    public BaseContentEntity getContent() {
        return postEntity;
    }

    public interface ItemDeleteListener {

        void onItemDelete(PostEntity postEntity);
    }

    /**
     * Created in the constructor around playerLayout; bind, play, release and the completion panel
     * use it to show or hide the cover.
     */
    private PlaybackCoverHelper playbackHelper;

    /**
     * Empties the static set for all holders, so after this call no row shows its comment input
     * until showReviewLayout records it again.
     */
    public static void clearShownIds() {
        shownItemIds.clear();
    }
}
