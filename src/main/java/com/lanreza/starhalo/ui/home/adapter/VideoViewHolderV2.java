/*
 * Binds one video row of the home feed and drives its inline playback. bindVideo must run first:
 * it stores videoEntity, which nearly every other method reads. It fills the thumbnail, texts and
 * follow header, and sizes the player frame from the video's aspect ratio. Playback is done by the
 * HomeFeedDelegate, which places a player into container; the row then hides its overlay controls,
 * resetPlayer empties container and restores them, and showCompleteView swaps in an end screen.
 * Opening the detail page passes the running player's position and tag along when this row is the
 * one currently playing.
 */
package com.lanreza.starhalo.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;
import com.ixnobex.feature.comment.publish.SimpleCommentDialog;
import com.lanreza.starhalo.ui.widget.ShareImageView;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.widget.BasePopup;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.ContentMoreMenu;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.ui.detail.VideoDetailActivity;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.HomeFeedDelegate;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.user.FollowHelper;
import com.lanreza.starhalo.ui.widget.DownloadProgressView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;
import io.github.prototypez.appjoint.AppJoint;

public class VideoViewHolderV2 extends BaseFeedOperaViewHolder implements View.OnClickListener,
        VideoPlayerView {

    /**
     * Assigned in bindVideo, so followAuthor and updateFollowState depend on a prior bind.
     */
    public TextView followButton;
    /**
     * Frame sizes in pixels, fixed in the constructor from the screen width and used by
     * adjustLayoutHeight.
     */
    int screenWidth;
    int defaultHeight;
    int maxHeight;
    /**
     * Rebuilt on every showCompleteView call and placed into container.
     */
    private View completeView;
    /**
     * Stays null until the follow variant of the end screen has been inflated, which is why the
     * follow code null-checks it; once set it is kept across later binds.
     */
    private TextView completeFollowButton;
    private VideoEntity videoEntity;
    /**
     * Only set by the play variant of the end screen; onCompleteButtonClick passes it to the
     * download action.
     */
    private DownloadProgressView downloadProgress;
    /**
     * Created lazily by getStatsHelper.
     */
    ShareAnimationController.ActionPresenter feedPresenter;
    /**
     * Field initializers run after the super constructor returns and before the constructor body,
     * so these lookups happen once per holder.
     */
    public View downloadLayout = getView(R.id.ll_download);
    public ImageView thumbView = getView(R.id.iv_thumb);
    /**
     * Holds whatever is shown inline, either the player the delegate adds or the end screen.
     */
    public FrameLayout container = getView(R.id.fl_container);
    /**
     * Its height is set by adjustLayoutHeight, and it is passed to the detail page's transition.
     */
    public FrameLayout layoutContainer = getView(R.id.flLayout);

    /**
     * Opens the detail page. If this row is the current inline item, the player's position is
     * saved on the entity, no row is marked current any more, the feed is told to keep playing and
     * the player tag becomes playUrl so the detail page can take over the playback. Otherwise the
     * detail page starts at position 0 with a null playUrl and keep-playing off.
     */
    @Override
    protected void onOperaClick(View view, boolean isPlaying) {

        Activity activity = AppUtils.findActivity(view);
        String playUrl = null;
        if (activity != null) {
            // This item is the one playing inline: hand the running playback over to the detail page
            if (callback.getCurrentIndex() == getLayoutPosition()) {
                if (callback.getFeedHost().hasPlayer()) {
                    int position = callback.getFeedHost().getPlayer().getCurrentPosition();
                    videoEntity.setVideoPosition(position);
                }
                callback.setCurrentIndex(-1);
                // The inline views are cleared 1000 ms later rather than at once, while the detail
                // page is being opened.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetPlayer();
                    }
                }, 1000);
                playUrl = callback.getFeedHost().getPlayerTag();
                callback.setKeepPlaying(true);
            } else {
                // When the layout position equals the item count the inline views are also cleared
                // right away; both branches reset the position to 0.
                if (callback.getItemCount() == getLayoutPosition()) {
                    resetPlayer();
                    videoEntity.setVideoPosition(0);
                    callback.setKeepPlaying(false);
                } else {
                    videoEntity.setVideoPosition(0);
                    callback.setKeepPlaying(false);
                }
            }

            VideoDetailActivity.startWithTransition(activity, videoEntity, callback.getStatKeyProvider().getSource(), false,
                    isPlaying, layoutContainer, playUrl);

            // Reporting runs only when an activity was found, after the detail page has been
            // started.
            new FeedReporter().reportListClickDetail(videoEntity, callback.getStatKeyProvider());
            new FeedReporter().reportCtrClick(videoEntity, callback.getStatKeyProvider());
            getStatsHelper().onContentClick(videoEntity);
        }


    }

    /**
     * Returns one ContentActionPresenter per holder, tagged "feed", creating it on first use.
     */
    @Override
    protected ShareAnimationController.ActionPresenter getStatsHelper() {
        if (feedPresenter == null) {
            feedPresenter = new ContentActionPresenter(itemView.getContext(), "feed");
        }
        return feedPresenter;
    }

    /**
     * Example for a 1080 px wide screen: maxHeight is 1080 (frame at most square) and
     * defaultHeight is (int) 607.5 = 607, a 16:9 frame.
     */
    public VideoViewHolderV2(View itemView, HomeFeedDelegate callback) {
        super(itemView, callback);
        screenWidth = ScreenUtil.getScreenWidth(itemView.getContext());
        maxHeight = ScreenUtil.getScreenWidth(itemView.getContext());
        defaultHeight = (int) ((float) ScreenUtil.getScreenWidth(itemView.getContext()) * 0.5625f);
        getView(R.id.iv_play).setOnClickListener(v -> onPlayClick(v));
        getView(R.id.iv_more).setOnClickListener(v -> openMoreMenu(callback, v));
    }

    private void onPlayClick(View v) {
        playInContainer();
    }

    /**
     * Casts the activity found from the view to FragmentActivity; the menu acts on the entity of
     * the latest bind.
     */
    private void openMoreMenu(HomeFeedDelegate callback, View v) {
        ContentMoreMenu contentMoreMenu = new ContentMoreMenu(((FragmentActivity) AppUtils.findActivity(v)), videoEntity, getStatsHelper(), callback.getStatKeyProvider());
        contentMoreMenu.show();
    }

    /**
     * Asks the delegate to put the player into container for this row, records the click and plays
     * the share animation. It then swaps tvFollow and tvName according to canFollowAuthor and
     * hides the overlay controls. Replay from the end screen uses this same path.
     */
    private void playInContainer() {
        callback.playVideo(container, videoEntity, getLayoutPosition());
        getStatsHelper().onContentClick(videoEntity);
        new FeedReporter().reportCtrClick(videoEntity, callback.getStatKeyProvider());
        ((ShareImageView) getView(R.id.iv_share)).postShareAnim();
        if (canFollowAuthor()) {
            setGone(R.id.tvFollow, true);
            setGone(R.id.tvName, false);
        } else {
            setGone(R.id.tvFollow, false);
            setGone(R.id.tvName, true);
        }
        setControlsVisible(false);
    }

    @Override
    public void playVideo() {
        playInContainer();
    }

    @Override
    public ViewGroup getVideoContainer() {
        return container;
    }

    /**
     * Empties container, whether it holds a player or the end screen, and shows the overlay
     * controls again.
     */
    @Override
    public void resetPlayer() {
        container.removeAllViews();
        setControlsVisible(true);
    }

    /**
     * tv_recommend and tv_view_count never show together: with visible true and a recommended
     * entity only tv_recommend shows, otherwise only the view count; with visible false both hide.
     * Reads videoEntity, so it needs a bound entity.
     */
    private void setControlsVisible(boolean visible) {
        setVisible(R.id.iv_play, visible);
        setVisible(R.id.tvTitle, visible);
        setVisible(R.id.tv_info, visible);
        setVisible(R.id.iv_more, visible);
        setVisible(R.id.tv_recommend, visible && videoEntity.isRecommend());
        setVisible(R.id.tv_view_count, visible && !videoEntity.isRecommend());
    }

    /**
     * Called on each bind of a possibly recycled holder, so every piece of view state a previous
     * item may have changed is set again here.
     */
    public void bindVideo(VideoEntity videoEntity) {
        this.videoEntity = videoEntity;
        super.bindEntity(this.videoEntity);
        setControlsVisible(true);
        adjustLayoutHeight();

        // Size and duration are joined with two spaces.
        String playCount = String.format("%s  %s", FormatUtils.formatFileSize(this.videoEntity.getFsize()),
                FormatUtils.formatDuration(this.videoEntity.getDuration()));
        setVisible(R.id.tv_info, true);
        setText(R.id.tv_info, playCount);
        // The shadow is only shown once the thumbnail for this entity has loaded
        setVisible(R.id.vShadow, false);
        // The tag holds the URL this bind expects, and the load listener shows the shadow only if
        // the loaded model equals it. A late load for an item this holder showed before therefore
        // does not show the shadow.
        setTag(R.id.vShadow, this.videoEntity.getImg_big());
        RequestOptions requestOptions = RequestOptions.centerInsideTransform()
                .placeholder(AppUtils.getLightThumbBgColor(getAdapterPosition()));
        // ARGB_8888 keeps 4 bytes per pixel with alpha; RGB_565 uses 2 bytes and no alpha.
        if (CommonFlags.flagTwo) {
            requestOptions.format(DecodeFormat.PREFER_ARGB_8888);
        } else {
            requestOptions.format(DecodeFormat.PREFER_RGB_565);
        }
        ImageLoaderHolder.getInstance().getLoader().display(AppUtils.findActivity(thumbView), thumbView, this.videoEntity.getImg_big(), null,
                requestOptions, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target,
                                                boolean isFirstResource) {
                        // Returning false lets Glide apply its normal handling of the failure to
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (model != null && model.equals(getView(R.id.vShadow).getTag())) {
                            setVisible(R.id.vShadow, true);
                        }
                        // Returning false lets Glide still set the image on thumbView.
                        return false;
                    }
                });
        // Removes any player or end screen left from an item this holder showed before.
        container.removeAllViews();
        TextView tvTitle = getView(R.id.tvTitle);
        tvTitle.setText(this.videoEntity.getTitle());
        // The title is hidden when it is empty or the entity is a GIF type.
        setVisible(R.id.tvTitle,
                !TextUtils.isEmpty(this.videoEntity.getTitle()) && !VideoEntity.isGifType(this.videoEntity));

        ((ShareImageView) getView(R.id.iv_share)).reset();

        setText(R.id.tv_view_count, String.format("%s %s", FormatUtils.formatCount(this.videoEntity.getView()), itemView.getResources().getString(R.string.view)));

        // When flagOne is set, the debug text is shown and a long press copies it to the
        // clipboard. The else branch clears the listener and the text so a recycled row keeps none
        // of it.
        if (CommonFlags.flagOne) {
            TextView tvDebugInfo = getView(R.id.debug_info);
            tvDebugInfo.setVisibility(View.VISIBLE);
            tvDebugInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context context = itemView.getContext();
                    AppUtils.copyToClipboard(context, videoEntity.getDebug_info());
                    ToastUtils.showShort(context, R.string.copy_successfully);
                    return false;
                }
            });
            tvDebugInfo.setText(this.videoEntity.getDebug_info());
        } else {
            TextView tvDebugInfo = getView(R.id.debug_info);
            tvDebugInfo.setVisibility(View.GONE);
            tvDebugInfo.setOnLongClickListener(null);
            tvDebugInfo.setText("");
        }

        // The "more" guide is shown only once
        boolean done = SpUtils.getBoolean("SHOW_VIDEO_MORE", false);
        if (!done) {
            SpUtils.putBoolean("SHOW_VIDEO_MORE", true);
            // The 300 ms delay gives the row time to attach, since showMoreGuide needs a window
            // token.
            itemView.postDelayed(() -> showMoreGuideDelayed(), 300);
        }

        followButton = getView(R.id.tvFollow);
        // Set again on each bind; it passes the base class's content field rather than
        // videoEntity.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followAuthor(content);
            }
        });

        // Resets the header swap, the comment row and the follow label for this bind.
        setGone(R.id.tvFollow, false);
        setGone(R.id.tvName, true);
        setGone(R.id.write_comment_layout, false);
        // The comment row shows the logged-in user's avatar; when logged out the header keeps its
        // previous data.
        if (UserManager.getInstance().isLoggedIn()) {
            com.ixnobex.feature.base.publish.ui.widget.HeadView headView = getView(R.id.header_me);
            headView.bindData(UserManager.getInstance().getUserEntity().getAvatar(), UserManager.getInstance()
                    .getUserEntity().getVerified());
        }
        // tvFrom depends on the delegate's showsFollowingLabel and on an author whose is_following
        // is 1.
        setGone(R.id.tvFrom,
                callback.showsFollowingLabel() && this.videoEntity.getAuthor() != null
                        && this.videoEntity.getAuthor().getIs_following() == 1);
    }

    private void showMoreGuideDelayed() {
        showMoreGuide(getView(R.id.iv_more));
    }

    /**
     * Scales the frame to the screen width by the video's aspect ratio. For a 1080 px screen:
     * 1280x720 gives 607; 720x1280 gives 1920, which is capped to 1080; a missing width or height
     * gives defaultHeight, 607.
     */
    private void adjustLayoutHeight() {
        FrameLayout container = getView(R.id.flLayout);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        if (videoEntity.getWidth() > 0 && videoEntity.getHeight() > 0) {
            int height = (int) ((float) screenWidth * ((float) videoEntity.getHeight() / videoEntity.getWidth()));
            layoutParams.height = height > maxHeight ? maxHeight : height;

        } else {
            layoutParams.height = defaultHeight;
        }
        container.requestLayout();
    }

    /**
     * Builds one of two end screens. When the author can be followed, it shows the author's name,
     * avatar, counts, follow button and replay. Otherwise it shows replay, share, comment and
     * download. Either screen replaces container's contents, and the overlay controls are hidden.
     */
    @Override
    public void showCompleteView() {
        if (canFollowAuthor()) {
            completeView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_video_complete_follow, container, false);
            completeFollowButton = completeView.findViewById(R.id.complete_tvFollow);
            completeFollowButton.setOnClickListener(v -> onFollowButtonClick(v));
            completeView.findViewById(R.id.complete_user_layout).setOnClickListener(v -> onAuthorClick(v));
            HeadView headView = completeView.findViewById(R.id.complete_header);
            TextView tvName = completeView.findViewById(R.id.complete_nickname);
            final TextView tvFollowInfo = completeView.findViewById(R.id.complete_follow_info);
            tvName.setText(videoEntity.getAuthor().getNickname());
            int followers = videoEntity.getAuthor().getFollowers();
            int all_post = videoEntity.getAuthor().getAll_post();
            // The counts line is hidden only when both are 0; e.g. 12 followers and 3 posts give
            // "12 followers · 3 posts" with the localized words.
            if (all_post == 0 && followers == 0) {
                tvFollowInfo.setVisibility(View.GONE);
            } else {
                tvFollowInfo.setVisibility(View.VISIBLE);
                tvFollowInfo.setText(followers + " " + itemView.getContext().getString(R.string.followers) + " \u00b7 " + all_post + " " + itemView.getContext().getString(R.string.posts));
            }
            headView.bindData(videoEntity.getAuthor().getMidAvatar(), videoEntity.getAuthor().getVerified());
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthor(v);
                }
            });
            completeView.findViewById(R.id.complete_tvReplay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playInContainer();
                    new FeedReporter().reportVideoListReplay(videoEntity, callback.getStatKeyProvider());
                }
            });
        } else {
            completeView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.view_video_complete_play, container, false);
            downloadProgress = completeView.findViewById(R.id.dpvDownload);
            // One listener serves all four controls and dispatches by view id in
            // onCompleteButtonClick.
            View.OnClickListener click = v -> onCompleteButtonClick(v);
            completeView.findViewById(R.id.tvReplay).setOnClickListener(click);
            completeView.findViewById(R.id.ivFacebook).setOnClickListener(click);
            completeView.findViewById(R.id.ivWhatApp).setOnClickListener(click);
            downloadProgress.setOnClickListener(click);
            downloadProgress.bindData(videoEntity);
        }

        container.removeAllViews();
        container.addView(completeView);
        setControlsVisible(false);
    }

    private void onFollowButtonClick(View v) {
        followAuthor(videoEntity);
    }

    private void onAuthorClick(View v) {
        openAuthor(v);
    }

    /**
     * Each action is tracked with the "video_end" source. ivFacebook shares and ivWhatApp opens
     * the comment action.
     */
    private void onCompleteButtonClick(View v) {

        switch (v.getId()) {
            case R.id.tvReplay:
                playInContainer();
                new FeedReporter().reportVideoListReplay(videoEntity, callback.getStatKeyProvider());
                break;
            case R.id.ivFacebook:
                shareWithTrack("video_end");
                break;
            case R.id.ivWhatApp:
                commentWithTrack("video_end");
                break;
            case R.id.dpvDownload:
                downloadWithTrack(downloadProgress, "video_end");
                break;
        }
    }

    /**
     * Returns without doing anything when no entity is bound or the comment row is already
     * visible, so the report fires once per showing. Tapping the row opens the comment dialog. A
     * sent comment adds 1 to the entity's local comment count and updates the shown count.
     */
    @Override
    public void showCommentInput() {
        if (videoEntity == null) {
            return;
        }
        if (getView(R.id.write_comment_layout).getVisibility() == View.VISIBLE) {
            return;
        }
        setVisible(R.id.write_comment_layout, true);
        new FeedReporter().reportShowAddComment(callback.getStatKeyProvider().getSource(), videoEntity.getSubCtype());
        getView(R.id.write_comment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJoint.service(
                        SimpleCommentDialog.Factory.class
                )
                        .create(videoEntity.getItemId(), videoEntity.getAuthorId(), "", null, videoEntity.getSubCtype(),
                                callback.getStatKeyProvider().getSource(),
                                new OnCommentSendListener() {
                                    @Override
                                    public void onCommentSend(CommentEntity entity) {
                                        videoEntity.setComment(videoEntity.getComment() + 1);
                                        setText(R.id.tv_opera_comment_count, FormatUtils.formatCount(videoEntity.getComment()));
                                    }
                                })
                        .show(((FragmentActivity) AppUtils.findActivity(itemView)).getSupportFragmentManager(), "InputCommentFragment");
            }
        });
    }

    /**
     * True only when an author is present, is_following is 0, and the author's uid differs from
     * the current user's.
     */
    private boolean canFollowAuthor() {
        return videoEntity.getAuthor() != null
                && videoEntity.getAuthor().getIs_following() == 0
                && !videoEntity.getAuthor().getUid().equals(UserManager.getInstance().getUid());
    }

    @Override
    public BaseContentEntity getEntity() {
        return videoEntity;
    }

    /**
     * The anchor must still be attached and its activity alive; otherwise the guide is skipped.
     */
    private void showMoreGuide(View v) {
        // The anchor must be attached and its activity still alive before a popup can be shown
        if (v == null || v.getWindowToken() == null) {
            return;
        }
        Activity activity = AppUtils.findActivity(v);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The popup only inflates its layout; it sets up no views or events.
        BasePopup moreGuidePopup = new BasePopup(itemView.getContext(), R.layout.video_more_guide_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initViews(View root) {

            }

            @Override
            protected void initEvents() {

            }
        };
        moreGuidePopup.showAt(v, new BasePopup.PopupGravity(132), 0, 0);
    }

    /**
     * Sends a logged-out user to login and does nothing else. Otherwise both follow buttons stay
     * disabled until FollowHelper toggles the author's follow state. Success refreshes the buttons
     * from the author and thanks the user only when the result is followed; failure shows an error
     * toast. Both paths enable the buttons again.
     */
    public void followAuthor(final BaseContentEntity entity) {
        if (!UserManager.getInstance().isLoggedIn()) {
            new LoginHelper(callback.getStatKeyProvider().getSource(), true).login(itemView.getContext());
            return;
        }
        final UserEntity author = entity.getAuthor();
        // Disable both follow buttons until the request finishes
        if (completeFollowButton != null) {
            completeFollowButton.setEnabled(false);
        }
        followButton.setEnabled(false);
        new FollowHelper().toggleFollow(author, callback.getStatKeyProvider().getSource(), new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess(boolean followed) {
                updateFollowState(author);
                if (followed) {
                    ToastUtils.showShortAsync(R.string.thank_you_following);
                }
                if (completeFollowButton != null) {
                    completeFollowButton.setEnabled(true);
                }
                followButton.setEnabled(true);
            }

            @Override
            public void onFailure() {
                ToastUtils.showShortAsync(R.string.failed_to_follow);
                if (completeFollowButton != null) {
                    completeFollowButton.setEnabled(true);
                }
                followButton.setEnabled(true);
            }
        });
    }

    /**
     * Reads the author's following flag after the request. If the current user still isn't
     * following and is not the author, both buttons show "+ Follow" and are enabled. Otherwise the
     * end-screen button is hidden and the header switches back from tvFollow to tvName.
     */
    private void updateFollowState(UserEntity author) {
        if (author == null) {
            return;
        }
        String text = "+ " + itemView.getContext().getString(R.string.follow);
        if (author.getIs_following() == 0 && !FormatUtils.isEqual(author.getUid(), UserManager.getInstance().getUid())) {
            if (completeFollowButton != null) {
                completeFollowButton.setText(text);
                completeFollowButton.setVisibility(View.VISIBLE);
                completeFollowButton.setEnabled(true);
            }
            followButton.setText(text);
            followButton.setVisibility(View.VISIBLE);
            followButton.setEnabled(true);
        } else {
            if (completeFollowButton != null) {
                completeFollowButton.setVisibility(View.GONE);
            }
            setGone(R.id.tvFollow, false);
            setGone(R.id.tvName, true);
        }
    }
}
