/*
 * Binds one video entry of a vertical moment feed to its cover, author row, tags and action panel,
 * and drives its player. The host calls bindVideo first, then play, pause, resume and release as
 * the item comes and goes. release records a view only if the video finished once or played past a
 * minimum time set in remote config. The nested player listener loops playback, shows one-time
 * swipe guides, fades the cover once the player is prepared, and switches host scrolling on or off
 * from seek and buffering events. For the item at the current position, loadCover ties the cover
 * to a postponed shared-element entry transition and then scrolls the host to that item.
 */
package com.lanreza.starhalo.ui.moment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.player.PlayStatReceiver;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.ui.user.FollowHelper;
import com.lanreza.starhalo.ui.widget.FingerSlideGuidView;
import com.lanreza.starhalo.ui.widget.LightOperaVertView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

public class MomentVideoHolder extends BaseViewHolder implements View.OnClickListener {
    protected BaseVideoView videoView;
    protected ImageView coverImage;
    protected ImageView followButton;
    protected HeadView avatar;
    private VideoEntity video;
    private MomentCallback callback;
    /**
     * Screen height over width, for example 2340 / 1080 ≈ 2.17. It is compared with the video's
     * height over width to choose between crop and fit.
     */
    private float screenRatio;
    protected LightOperaVertView operaView;
    /**
     * Set to true on completion and cleared by bindVideo and by a fresh play. release uses it to
     * count a view even after a looped replay has moved the position back to 0.
     */
    private boolean hasPlayed;
    /**
     * Once true, loadCover never takes the transition or scroll path again for this holder, and
     * nothing in this class clears it.
     */
    boolean thumbLoaded;

    /**
     * One listener per holder, attached to the player in play(). Its playing flag lives across
     * events and decides whether a request to lock scrolling is honoured.
     */
    com.kk.taurus.playerbase.event.OnPlayerEventListener playerListener = new com.kk.taurus.playerbase.event.OnPlayerEventListener() {
        // True from the prepared event until the next data-source-set event.
        private boolean playing;

        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            switch (eventCode) {
                case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                    // Posted instead of called directly, so the restart runs after the current
                    // event dispatch has returned.
                    videoView.post(this::replay);
                    hasPlayed = true;
                    // The first completion of the current item, when more than one video exists,
                    // shows the next-video guide once. Any other completion shows the more-content
                    // guide once. So if the first guide is already stored, the next completion
                    // shows the second one.
                    if (!SpUtils.getBoolean("SHOW_MOMENT_SLIDE_GUIDE", false)
                            && callback.getCurrentPosition() == getLayoutPosition()
                            && callback.getVideoCount() > 1) {
                        new FingerSlideGuidView(videoView.getContext(), 0)
                                .show(videoView.getContext().getString(R.string.next_video));
                        SpUtils.putBoolean("SHOW_MOMENT_SLIDE_GUIDE", true);
                    } else {
                        if (!SpUtils.getBoolean("SHOW_MOMENT_MORE_CONTENT_SLIDE_GUIDE", false)) {
                            new FingerSlideGuidView(videoView.getContext(), 1)
                                    .show(videoView.getContext().getString(R.string.more_content));
                            SpUtils.putBoolean("SHOW_MOMENT_MORE_CONTENT_SLIDE_GUIDE", true);
                        }
                    }
                    break;
                case OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED:
                    // Reveals the video under the cover over 500 ms. bindVideo and release set the
                    // alpha back to 1.
                    coverImage.animate().alpha(0).setDuration(500).start();
                    break;
            }
            // Runs for every event code, including the two handled above.
            handleEvent(eventCode, bundle);
        }

        private void replay() {
            // Restarts from 0 ms, and each loop is reported as a replay.
            videoView.rePlay(0);
            new FeedReporter().reportVideoListReplay(video, callback.getFeedParams());
        }

        private void handleEvent(int eventCode, Bundle bundle) {
            // The playing flag is updated before the switch, so the prepared event sees playing
            // already true and really disables scrolling.
            if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {
                playing = false;
            } else if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED) {
                playing = true;
            }
            // Events that mark steady playback ask for scrolling off. Events that start a seek, a
            // buffer wait or a new source ask for it on.
            switch (eventCode) {
                case -99052:
                case OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED:
                case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
                case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE:
                case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END:
                case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                    updateScrollEnabled(false);
                    break;
                case -99050:
                case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO:
                case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START:
                case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                    updateScrollEnabled(true);
                    break;
            }
        }

        // Scrolling stays possible unless it is turned off while the video is playing.
        private void updateScrollEnabled(boolean b) {
            // For example, a stop event before prepared has b false and playing false, so
            // scrolling stays enabled. After prepared, playing is true, so it is disabled.
            callback.setScrollEnabled(b || !playing);
        }
    };

    public MomentVideoHolder(View view, MomentCallback callback) {
        super(view);
        this.callback = callback;
        videoView = getView(R.id.videoView);
        coverImage = getView(R.id.ivCover);
        avatar = getView(R.id.ivAvatar);
        followButton = getView(R.id.ivFollow);
        operaView = getView(R.id.llOperaView);
        View ivMore = getView(R.id.ivMore);

        // Tags get their own click listeners in createTagView, so onClick only sees these four
        // views.
        getView(R.id.ivAvatar).setOnClickListener(this);
        getView(R.id.tvUsername).setOnClickListener(this);
        ivMore.setOnClickListener(this);
        followButton.setOnClickListener(this);

        // Computed once per holder, because the screen size does not change per item.
        screenRatio = (float) ScreenUtil.getScreenHeight(itemView.getContext()) / ScreenUtil.getScreenWidth(itemView.getContext());
        if (StatusBarHelper.isTranslucent()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivMore.getLayoutParams();
            // Additive, so it is safe only because the constructor runs once per view. Repeating
            // it would stack the status-bar height again.
            layoutParams.topMargin += ScreenUtil.getStatusBarHeight(view.getContext());
        }
    }

    public void setBottomMargin(int margin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) operaView.getLayoutParams();
        // Replaces the bottom margin of the action panel rather than adding to it.
        layoutParams.bottomMargin = margin;
    }

    public void bindVideo(VideoEntity videoEntity) {
        this.video = videoEntity;
        hasPlayed = false;

        coverImage.setAlpha(1f);
        // Example: a 1080 × 1920 video gives 1.78, which is below 2.17, so FIT_CENTER is used. A
        // 1080 × 2400 video gives 2.22, so CENTER_CROP is used. With a zero width, float division
        // gives Infinity (crop) or NaN (fit) and does not throw.
        float ratio = (float) videoEntity.getHeight() / videoEntity.getWidth();
        coverImage.setScaleType(screenRatio <= ratio ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        loadCover();
        // With no author, the avatar, name and follow views are not touched by this bind.
        if (videoEntity.getAuthor() != null) {
            avatar.bindData(videoEntity.getAuthor().getMidAvatar(), 0);
            setText(R.id.tvUsername, videoEntity.getAuthor().getNickname());
            updateFollowButton(videoEntity.getAuthor());
            followButton.setEnabled(true);
        }
        FlexboxLayout flexbox = getView(R.id.flexbox);
        // Tags are rebuilt from scratch on each bind. A null or empty list hides the row.
        if (videoEntity.getNtags() != null && !videoEntity.getNtags().isEmpty()) {
            flexbox.setVisibility(android.view.View.VISIBLE);
            flexbox.removeAllViews();
            for (TagChildEntity ntag : videoEntity.getNtags()) {
                flexbox.addView(createTagView(ntag));
            }
        } else {
            flexbox.setVisibility(android.view.View.GONE);
        }
        updateOperaView();

        // When flagOne is set, the entry's debug text is shown in the id view.
        if (CommonFlags.flagOne) {
            setText(R.id.tvVideoId, videoEntity.getDebug_info());
            setVisible(R.id.tvVideoId, true);
        } else {
            setVisible(R.id.tvVideoId, false);
        }
    }

    protected void updateOperaView() {
        // Rebinds the whole panel from the entity, so count changes such as onCommentAdded show up
        // here.
        operaView.bindData(video, callback.getVideoCache(), callback.getFeedParams());
    }

    private void updateFollowButton(UserEntity author) {
        if (author == null) {
            return;
        }
        // Shown only when is_following is exactly 0 and the author is not the logged-in user. Any
        // other value hides it.
        if (author.getIs_following() == 0 && !FormatUtils.isEqual(author.getUid(), UserManager.getInstance().getUid())) {
            followButton.setVisibility(android.view.View.VISIBLE);
            followButton.setSelected(true);
            followButton.setImageResource(R.drawable.icons_follow);
        } else {
            followButton.setVisibility(android.view.View.GONE);
        }
    }

    private android.view.View createTagView(TagChildEntity tag) {
        android.view.View tagView = AppUtils.createAccentTextView(itemView.getContext(), tag.getTag(), true);
        tagView.setOnClickListener(v -> onTagClick(tag, v));
        return tagView;
    }

    private void onTagClick(TagChildEntity tag, android.view.View v) {
        // Opens the topic in the video's language, passing the feed's referer on.
        TopicHomeFragment.openTopicHomeWithReferer(v.getContext(), tag, video.getLang(), callback.getFeedParams().getReferer());
        new FeedReporter().reportTagClickForEntity(video, tag, callback.getFeedParams(), "other");
    }

    public void play() {
        // A player that is already prepared is only resumed. Otherwise the whole pipeline is
        // rebuilt from the bound entity.
        if (videoView.isInPlaybackState()) {
            videoView.resume();
        } else {
            hasPlayed = false;

            ReceiverGroup receiverGroup = new ReceiverGroup();
            receiverGroup.addReceiver("moment_video_controller", new MomentVideoController(videoView.getContext()));
            PlayStatReceiver statReceiver = new PlayStatReceiver(videoView.getContext(), callback.getFeedParams());
            statReceiver.setAutoPlay(!callback.canAutoPlay(getLayoutPosition()));
            receiverGroup.addReceiver("analyze_key", statReceiver);
            // Stores the entity in the group's shared values so the controller and stat receivers
            // can read it.
            receiverGroup.getGroupValue().putObject("video_entity", video);
            videoView.setReceiverGroup(receiverGroup);

            videoView.setEventHandler(new com.kk.taurus.playerbase.assist.OnVideoViewEventHandler());
            DataSource source = new DataSource(AppUtils.getVideoUrl(video));
            source.setTitle(video.getTitle());
            // Registered before setDataSource and start, so the events they raise reach
            // playerListener.
            videoView.setOnPlayerEventListener(playerListener);

            // Uses the same rule as the cover's scale type, so the video frame lines up with the
            // cover it replaces.
            videoView.setAspectRatio(screenRatio <= (float) video.getHeight() / video.getWidth() ?
                    AspectRatio.AspectRatio_FILL_PARENT : AspectRatio.AspectRatio_FIT_PARENT);
            videoView.setDataSource(source);
            videoView.start();
        }

    }

    public void pause() {
        // Pauses only a player that is prepared and actually playing.
        if (videoView.isInPlaybackState() && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void resume() {
        if (videoView.isInPlaybackState()) {
            videoView.resume();
        }
        // Refreshes the follow button from the author entity each time the item resumes.
        updateFollowButton(video.getAuthor());
    }

    public void release() {
        // With a 5-second minimum, the threshold is 5000 ms. A position of 4200 ms with no
        // completion records nothing.
        if (videoView.isInPlaybackState() && (hasPlayed || videoView.getCurrentPosition() > getMinPlayTime() * 1000)) {
            callback.getVideoCache().recordView(video);
            new FeedReporter().reportCtrClick(video, callback.getFeedParams());
        }
        // Stops the player whether or not a view was counted. The cover is then made opaque again
        // for the next play.
        videoView.stop();
        coverImage.setAlpha(1f);
    }

    // Minimum play time in seconds; falls back to the "all" value when no video-specific one is set.
    private int getMinPlayTime() {
        // Example: video = 3 gives 3. video missing or 0 falls back to all, which defaults to 5. A
        // configured 0 cannot be told apart from a missing value.
        int aDefault = RemoteConfig.INSTANCE.getConfig("buss", "ctr_mintime").getInt("video", 0);
        if (aDefault == 0) {
            aDefault = RemoteConfig.INSTANCE.getConfig("buss", "ctr_mintime").getInt("all", 5);
        }
        return aDefault;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.ivAvatar:
            case R.id.tvUsername:
                // Avatar and name clicks both post the hosting activity on the moment click event.
                LiveEventBus.get().with("event_moment_click_key").setValue(AppUtils.findActivity(v));
                break;
            case R.id.ivFollow:
                // A user who is not logged in starts login and returns, so no follow request is
                // sent.
                if (!UserManager.getInstance().isLoggedIn()) {
                    new LoginHelper(callback.getFeedParams().getReferer(), true).login(v.getContext());
                    return;
                }
                UserEntity user = video.getAuthor();
                // Disabled while the request runs so a second tap cannot send it twice. Both
                // callbacks enable it again.
                followButton.setEnabled(false);
                new FollowHelper().toggleFollow(user, callback.getFeedParams().getReferer(), new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess(boolean isFollow) {
                        // The toast shows only when the result is a follow. The icon change and
                        // fade happen on every success.
                        if (isFollow) {
                            ToastUtils.showShortAsync(R.string.thank_you_following);
                        }
                        followButton.setEnabled(true);
                        followButton.setImageResource(R.drawable.icons_following);
                        // The following icon stays visible for 500 ms before the button fades out.
                        followButton.postDelayed(this::fadeOutFollowButton, 500);
                    }

                    private void fadeOutFollowButton() {
                        followButton.setAnimation(AnimationUtils.loadAnimation(followButton.getContext(), android.R.anim.fade_out));
                        followButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showShortAsync(R.string.failed_to_follow);
                        followButton.setEnabled(true);
                    }
                });
                break;
            case R.id.ivMore:
                operaView.moreClick();
                break;
        }
    }

    private void loadCover() {
        Activity activity = AppUtils.findActivity(coverImage);
        // Only the item at the current position takes part in the transition or scroll, and only
        // on its first load.
        if (getLayoutPosition() == callback.getCurrentPosition() && !thumbLoaded) {
            thumbLoaded = true;
            if (callback.isSharedElementEnabled() && activity != null) {
                // Gives the cover the transition name used for shared-element matching.
                ViewCompat.setTransitionName(coverImage, "videoImageThumb");
                RequestOptions options = RequestOptions.noTransformation();
                // flagTwo selects 32-bit ARGB decoding; otherwise the smaller 16-bit RGB565 format
                // is used.
                if (CommonFlags.flagTwo) {
                    options = options.format(DecodeFormat.PREFER_ARGB_8888);
                } else {
                    options = options.format(DecodeFormat.PREFER_RGB_565);
                }
                ImageLoaderHolder.getInstance().getLoader().display(coverImage.getContext(), coverImage, video.getImg_big(), null, options, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        startPostponedTransition(activity);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        startPostponedTransition(activity);
                        return false;
                    }
                });
                // Start the postponed transition even if the image takes too long to load.
                coverImage.postDelayed(() -> startPostponedTransition(activity), 400);
                // On Lollipop and later, the scroll waits until the enter transition ends or is
                // cancelled. The listener removes itself, so it acts once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            transition.removeListener(this);
                            callback.scrollToPosition(getLayoutPosition());
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {
                            transition.removeListener(this);
                            callback.scrollToPosition(getLayoutPosition());
                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });
                } else {
                    callback.scrollToPosition(getLayoutPosition());
                }
            } else {
                // With no shared element, the scroll is posted so that it runs after the current
                // main-thread work.
                ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(coverImage.getContext(), coverImage, video.getImg_big(), R.color.black);
                coverImage.post(this::requestScroll);
            }
        } else {
            // Items that are not current, or whose cover was already handled, just load the image
            // over a black placeholder.
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(coverImage.getContext(), coverImage, video.getImg_big(), R.color.black);
        }
    }

    /**
     * Can be reached from a load callback and from the 400 ms timer, so it may run more than once
     * for one transition.
     */
    private static void startPostponedTransition(Activity activity) {
        ActivityCompat.startPostponedEnterTransition(activity);
    }

    private void requestScroll() {
        callback.scrollToPosition(getLayoutPosition());
    }

    public void onCommentAdded(CommentEntity comment) {
        if (video == null) {
            return;
        }
        // Adds one to the local comment count and rebinds the panel. Before the first bind,
        // nothing happens.
        video.setComment(video.getComment() + 1);
        updateOperaView();
    }

    public void onAttach() {

    }

    public void onDetach() {

    }
}
