/*
 * Feeds a RecyclerView with a mixed list of posts, user lists, user and topic cards, text rows,
 * native ads and banners. It picks each row's view type from whichever field of the row entity is
 * set, then builds and binds the matching holder. It also drives inline video through one
 * PlayerController, fetched lazily from PlayerCache under this adapter's tag. playVideo and
 * playLooping stop the old row, rebuild the receiver group and record the new row in
 * playingPosition, while player events can clear that row or open full screen. The host is
 * expected to call onHostResume, onHostPause and release, and release drops the cached player so
 * the next getPlayerController call fetches a new one.
 */
package com.lanreza.starhalo.ui.user;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.player.AuthorInfoReceiver;
import com.lanreza.starhalo.player.GifControlCover;
import com.lanreza.starhalo.player.LoadingCover;
import com.lanreza.starhalo.player.PlayDurationReporter;
import com.lanreza.starhalo.player.PlayerControlCover;
import com.lanreza.starhalo.player.PlayerController;
import com.lanreza.starhalo.player.VideoStatReceiver;
import com.lanreza.starhalo.player.cache.PreloadManager;
import com.lanreza.starhalo.ui.FullScreenVideoActivity;
import com.lanreza.starhalo.ui.home.FeedHost;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.FullScreenGuide;
import com.lanreza.starhalo.ui.home.HomeFeedDelegate;
import com.lanreza.starhalo.ui.home.PlayerCache;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.adapter.FeedBannerViewHolder;
import com.lanreza.starhalo.ui.home.adapter.HistoryViewHolder;
import com.lanreza.starhalo.ui.home.adapter.NativeAdViewHolder;
import com.lanreza.starhalo.ui.home.adapter.VideoPlayerView;
import com.lanreza.starhalo.ui.home.nearby.PostUploadViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.ArticlePostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.BasePostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.DefaultPostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.DeletePostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.NotSupportPostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.PhotosPostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.PollPostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.RepostPostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.VideoPostViewHolder;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.HashMap;

/**
 * The adapter serves as its own FeedHost: getFeedHost returns this, and post holders receive this
 * adapter when they are built.
 */
public class PostMixAdapter extends BaseQuickAdapter<PostMixUIEntity, BaseViewHolder> implements HomeFeedDelegate, FeedHost {

    private LoadingCover loadingCover;
    private PlayerControlCover controllerCover;
    private GifControlCover replayCover;
    private VideoStatReceiver analyzer;
    private PlayDurationReporter loopAnalyzer;
    private PlayerController controller;

    StatKeyProvider pageInfo;
    FeedReporter reporter;

    private Activity mActivity;
    private LifecycleOwner lifecycleOwner;

    /**
     * Layout position of the row whose player is active, or -1 when there is none. setCurrentIndex
     * sets it after a play starts; stopCurrentHolder, stopPlayback and resetPlayback clear it.
     */
    int playingPosition = -1;
    /**
     * Row that was playing when stopCurrentHolder ended it on completion. stopPlayback falls back
     * to it so that row's player view still gets reset. setCurrentIndex always sets it back to -1.
     */
    int previousPosition = -1;
    /**
     * Set by startFullScreen so shouldKeepPlaying stops onHostResume from pausing the shared
     * player; resumeAfterFullScreen resets it.
     */
    private boolean fullScreenStarted;
    private FullScreenGuide fullScreenGuide;
    private boolean keepPlaying = false;
    private int layoutMode;
    private View.OnClickListener onClickListener;
    private String uploadSource;
    /**
     * Upload rows report deletion here. The row is found by comparing the VideoEntity by reference
     * against each post's upload data, only the first match is removed, and the position argument
     * is not used.
     */
    private PostUploadViewHolder.UploadCallback uploadListener = new PostUploadViewHolder.UploadCallback() {
        @Override
        public void onUploadDeleted(int position, VideoEntity videoEntity) {
            for (int i = 0; i < getData().size(); i++) {
                PostEntity postEntity = getData().get(i).getPostEntity();
                if (postEntity != null && videoEntity == postEntity.getUploadData()) {
                    remove(i);
                    break;
                }
            }
        }

        @Override
        public void onUploadCompleted(int position, VideoEntity videoEntity, String postUuid) {
            getHeaderLayoutCount();
        }
    };


    /**
     * The base adapter calls this on every bind; all dispatch lives in the protected bindPostItem,
     * so a subclass can change binding there.
     */
    @Override
    protected void convert(BaseViewHolder helper, PostMixUIEntity item) {
        bindPostItem(helper, item);
    }

    /**
     * Both lifecycle callbacks route to public methods that call super first and then handle
     * preloading or playback.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        detachHolder(holder);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        recycleHolder(holder);
    }


    /**
     * source feeds the upload holders, the StatKeyProvider's getSource and the source passed to
     * several holders; mode becomes the layout mode of the post, ad and delete holders.
     */
    public PostMixAdapter(String source, Activity activity, LifecycleOwner lifecycleOwner, int mode) {
        super(R.layout.item_view_post);
        this.uploadSource = source;

        mActivity = activity;
        this.pageInfo = new StatKeyProvider() {
            @Override
            public String getSource() {
                return source;
            }

            @Override
            public String getSubSource() {
                return "";
            }

            @Override
            public String getExtraSource() {
                return "";
            }
        };
        this.lifecycleOwner = lifecycleOwner;
        reporter = new FeedReporter();

        // The view type comes from the first set field in a fixed order: a post entity wins and
        // supplies its own local type, then a non-empty user card list, topic card, user entity,
        // text info, native ad and banner. A row with none of these maps to
        // LOCAL_TYPE_NOT_SUPPORT. For example, a row holding both a user entity and a native ad
        // becomes a user-list row.
        setMultiTypeDelegate(new MultiTypeDelegate() {

            @Override
            protected int getItemType(Object entity) {
                return resolveType((PostMixUIEntity) entity);
            }

            protected int resolveType(PostMixUIEntity entity) {
                if (entity.getPostEntity() != null) {
                    return entity.getPostEntity().getLocalType();
                } else if (entity.getUser_card() != null && entity.getUser_card().size() > 0) {
                    return PostMixUIEntity.VIEW_TYPE_USER_CARD;
                } else if (entity.getTopicCardEntity() != null) {
                    return PostMixUIEntity.VIEW_TYPE_TOPIC_CARD;
                } else if (entity.getUserEntity() != null) {
                    return PostMixUIEntity.VIEW_TYPE_USER_LIST;
                } else if (entity.getText_info() != null) {
                    return PostMixUIEntity.VIEW_TYPE_TEXT_INFO;
                } else if (entity.getNativeAd() != null) {
                    return PostMixUIEntity.VIEW_TYPE_NATIVE_AD;
                } else if (entity.getBannerEntity() != null) {
                    return PostMixUIEntity.VIEW_TYPE_BANNER;
                }
                return PostEntity.LOCAL_TYPE_NOT_SUPPORT;
            }
        });

        layoutMode = mode;
    }

    /**
     * Set after construction; holders bound before setPageSource is called receive null as their
     * page source.
     */
    private String pageSource;

    public void setPageSource(String source) {
        this.pageSource = source;
    }

    /**
     * Dispatches on the holder's runtime class, checking BasePostViewHolder first, so the first
     * matching instanceof wins and a holder matching no branch is left unbound. When the app's
     * decoder flag is on, post rows also start preloading for their layout position, which
     * detachHolder later stops.
     */
    protected void bindPostItem(BaseViewHolder helper, PostMixUIEntity entity) {
        if (helper instanceof BasePostViewHolder) {
            ((BasePostViewHolder) helper).bind(entity.getPostEntity(), pageSource);
            if (StarHaloApplication.getInstance().isDecoderEnabled()) {
                PreloadManager.getInstance().startPreload(helper.getLayoutPosition(), entity.getPostEntity());
            }
        } else if (helper instanceof PostUploadViewHolder) {
            ((PostUploadViewHolder) helper).bind(entity.getPostEntity().getUploadData());
        } else if (helper instanceof NotSupportPostViewHolder) {
            ((NotSupportPostViewHolder) helper).bind(entity.getPostEntity(), pageSource);
        } else if (helper instanceof DeletePostViewHolder) {
            ((DeletePostViewHolder) helper).bindPost(entity.getPostEntity());
        } else if (helper instanceof UserViewHolder) {
            ((UserViewHolder) helper).bind(entity.getUserEntity(), pageSource);
        } else if (helper instanceof UserCardHolder) {
            ((UserCardHolder) helper).bind(entity.getUser_card(), entity.getCardTitle(), pageSource);
        } else if (helper instanceof TextInfoViewHolder) {
            ((TextInfoViewHolder) helper).bindText(entity.getText_info());
        } else if (helper instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) helper).bindAd(entity.getNativeAd(), entity.getUserType());
        } else if (helper instanceof TopicCardHolder) {
            ((TopicCardHolder) helper).bind(entity.getTopicCardEntity(), pageSource);
        } else if (helper instanceof FeedBannerViewHolder) {
            ((FeedBannerViewHolder) helper).bindBanner(entity.getBannerEntity());
        }
    }


    /**
     * Refreshes the hot comments and counts of an on-screen post row without a full rebind. A -1
     * position, a row that is not laid out, or a holder that is not a post holder is ignored.
     */
    public void rebindCommentsAndCountsAt(int position) {
        if (position == -1) return;

        RecyclerView.ViewHolder viewHolder = getRecyclerView().findViewHolderForLayoutPosition(position);
        if (viewHolder != null && viewHolder instanceof BasePostViewHolder) {
            BasePostViewHolder holder = (BasePostViewHolder) viewHolder;
            holder.bindHotComments();
            holder.bindCounts();
        }
    }

    /**
     * Called on play completion. previousPosition is written before playingPosition is cleared
     * because getCurrentIndex reads playingPosition. It is only recorded when the row's player
     * view is still found, so a later stopPlayback can reset that row.
     */
    public void stopCurrentHolder() {
        VideoPlayerView videoPlayerView = getPlayingView();
        if (videoPlayerView != null) {
            previousPosition = getCurrentIndex();
            videoPlayerView.showCompleteView();
        }
        playingPosition = -1;
    }

    /**
     * Offline-post holders call this to drop their own row through removeEntity.
     */
    private DeletePostViewHolder.OnItemDeleteListener deleteListener = new DeletePostViewHolder.OnItemDeleteListener() {
        @Override
        public void onItemDelete(PostEntity postEntity) {
            removeEntity(postEntity);
        }
    };

    /**
     * Removes the first row holding the post; when no row holds it, the list is left unchanged.
     */
    private void removeEntity(PostEntity postEntity) {
        int deletedPosition = -1;
        // The loop condition stops at the first match. Matching uses equals on the given post, so
        // postEntity must not be null.
        for (int i = 0; i < this.mData.size() && deletedPosition < 0; i++) {
            if (postEntity.equals(this.mData.get(i).getPostEntity())) deletedPosition = i;
        }
        if (deletedPosition < 0 || deletedPosition >= this.mData.size()) {
            return;
        }
        this.remove(deletedPosition);
    }

    /**
     * Maps each view type to a holder. The five local types video, image, moment, gif and text
     * share VideoPostViewHolder, and any type without its own case falls to
     * NotSupportPostViewHolder.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case PostEntity.LOCAL_TYPE_DEFAULT:
                return new DefaultPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, layoutMode);

            case PostEntity.LOCAL_TYPE_VIDEO:
            case PostEntity.LOCAL_TYPE_IMAGE:
            case PostEntity.LOCAL_TYPE_MOMENT:
            case PostEntity.LOCAL_TYPE_GIF:
            case PostEntity.LOCAL_TYPE_TEXT:
                return new VideoPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, layoutMode);

            case PostEntity.LOCAL_TYPE_POLL:
                return new PollPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, layoutMode);

            case PostEntity.LOCAL_TYPE_REPOST:
                return new RepostPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, layoutMode);

            case PostEntity.LOCAL_TYPE_PHOTOS:
                return new PhotosPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, layoutMode);

            case PostEntity.LOCAL_TYPE_ARTICLE:
                return new ArticlePostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, layoutMode);

            case PostEntity.LOCAL_TYPE_OFFLINE:
                // Offline posts use the delete layout and get deleteListener, so the holder can
                // remove its own row.
                return new DeletePostViewHolder(getItemView(R.layout.post_item_delete_layout, parent),layoutMode, pageInfo.getSource(), deleteListener);

            case PostEntity.LOCAL_TYPE_HISTORY:
                return HistoryViewHolder.create(mContext, parent, this.onClickListener);

            case PostMixUIEntity.VIEW_TYPE_NATIVE_AD:
                return NativeAdViewHolder.create(mContext, parent, layoutMode);

            case PostMixUIEntity.VIEW_TYPE_USER_LIST:
                return UserViewHolder.createWithReferer(parent, pageInfo.getSource());

            case PostMixUIEntity.VIEW_TYPE_TEXT_INFO:
                return TextInfoViewHolder.create(parent, pageInfo.getSource());

            case PostMixUIEntity.VIEW_TYPE_USER_CARD:
                return UserCardHolder.create(parent, pageInfo);

            case PostMixUIEntity.VIEW_TYPE_TOPIC_CARD:
                return TopicCardHolder.Factory.create(parent, pageInfo);

            case PostMixUIEntity.VIEW_TYPE_BANNER:
                return FeedBannerViewHolder.create(parent, pageInfo);

            case PostEntity.LOCAL_TYPE_UPLOAD:
                // Upload holders get the constructor's source and lifecycle owner, and report back
                // through uploadListener.
                return PostUploadViewHolder.create(mContext, parent, uploadSource, lifecycleOwner, uploadListener);
            default:
                return new NotSupportPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, layoutMode);
        }
    }


    /**
     * If the recycled row is the playing one, resetPlayback() stops playback and clears both indices, so
     * playingPosition does not stay on a reused holder.
     */
    public void recycleHolder(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getLayoutPosition() == playingPosition) {
            resetPlayback();
        }
    }

    /**
     * When the decoder flag is on, preloading stops for a player row leaving the window, pairing
     * with startPreload in bindPostItem; playback is not stopped here.
     */
    public void detachHolder(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof VideoPlayerView && StarHaloApplication.getInstance().isDecoderEnabled()) {
            PreloadManager.getInstance().stopPreload(((VideoPlayerView) holder).getEntity());
        }
    }

    /**
     * Returns null when no row is playing (-1), and also, through getPlayerViewAt, when the
     * playing row is not laid out.
     */
    @Override
    public VideoPlayerView getPlayingView() {
        if (playingPosition == -1) {
            return null;
        }
        return getPlayerViewAt(playingPosition);
    }

    /**
     * Returns null when the adapter has no RecyclerView, the position has no laid-out holder, or
     * the holder is not a VideoPlayerView.
     */
    @Override
    public VideoPlayerView getPlayerViewAt(int position) {
        if (getRecyclerView() == null) return null;
        VideoPlayerView videoPlayerView = null;

        RecyclerView.ViewHolder viewHolder = getRecyclerView().findViewHolderForLayoutPosition(position);
        if (viewHolder != null && viewHolder instanceof VideoPlayerView) {
            videoPlayerView = (VideoPlayerView) viewHolder;
        }
        return videoPlayerView;
    }

    public BaseContentEntity getCurrentEntity() {
        VideoPlayerView videoPlayerView = getPlayingView();
        if (videoPlayerView != null) {
            return videoPlayerView.getEntity();
        }
        return null;
    }

    /**
     * Recording a new playing row forgets the previous one, so previousPosition only survives from
     * stopCurrentHolder until the next play or reset.
     */
    @Override
    public void setCurrentIndex(int index) {
        playingPosition = index;
        previousPosition = -1;
    }

    @Override
    public int getCurrentIndex() {
        return playingPosition;
    }

    public int getPreviousIndex() {
        return previousPosition;
    }

    @Override
    public StatKeyProvider getStatKeyProvider() {
        return pageInfo;
    }

    @Override
    public FeedReporter getFeedReporter() {
        return reporter;
    }

    /**
     * Resets the player view of a row if it is still laid out; off-screen rows are skipped.
     */
    private void releaseHolderAt(int position) {
        VideoPlayerView videoPlayerView = getPlayerViewAt(position);
        if (videoPlayerView != null) {
            videoPlayerView.resetPlayer();
        }
    }


    @Override
    public void setKeepPlaying(boolean keepPlaying) {
        // Only stores the flag; shouldKeepPlaying reads it.
        this.keepPlaying = keepPlaying;
    }

    /**
     * Forwards receiver events to handlePlayerEvent; it is registered together with
     * playerEventListener in attachPlayerListeners.
     */
    private com.kk.taurus.playerbase.receiver.OnReceiverEventListener receiverEventListener = (eventCode, bundle) -> handlePlayerEvent(eventCode, bundle);

    /**
     * Event code -251 resets playback. Event code -104 asks for full screen, which is honoured
     * only when a player exists and the playing row is on screen. If the guide should show and the
     * bundle marks a rotate click, full screen waits for the guide's confirmation; otherwise any
     * open guide is dismissed and full screen starts at once.
     */
    private void handlePlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == -251) {
            resetPlayback();
        } else if (eventCode == -104) {
            final VideoPlayerView videoPlayerView = getPlayingView();
            if (isPlayerReady() && videoPlayerView != null) {
                if (FullScreenGuide.shouldShowGuide(mContext) && FullScreenGuide.isClickRotate(bundle)) {
                    fullScreenGuide = new FullScreenGuide(mActivity);
                    // The lambda captures the bundle and the view found now, and both reach
                    // startFullScreen on confirmation.
                    fullScreenGuide.show(v -> onFullScreenGuideConfirmed(bundle, videoPlayerView, v));
                } else {
                    if (fullScreenGuide != null) {
                        fullScreenGuide.dismiss();
                        fullScreenGuide = null;
                    }
                    startFullScreen(bundle, videoPlayerView);
                }
            }
        }
    }

    private void onFullScreenGuideConfirmed(Bundle bundle, VideoPlayerView videoPlayerView, View v) {
        startFullScreen(bundle, videoPlayerView);
    }

    /**
     * On completion the row shows its complete view and playingPosition is cleared, while the
     * player stays cached.
     */
    OnPlayerEventListener playerEventListener = (eventCode, bundle) -> {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE) {
            stopCurrentHolder();
        }
    };

    /**
     * True only after getPlayerController has fetched a player and until release clears it.
     * Callers use it to avoid triggering a fetch.
     */
    @Override
    public boolean isPlayerReady() {
        return controller != null;
    }

    /**
     * The block runs only while controller is null, so the top-controller and danmaku flags are
     * set and both listeners are registered once per fetched player. After release this happens
     * again for the next player.
     */
    @Override
    public PlayerController getPlayerController() {
        if (controller == null) {
            controller = PlayerCache.getInstance().getPlayer(getPlayerTag());
            com.kk.taurus.playerbase.receiver.IReceiverGroup receiverGroup = controller.getReceiverGroup();
            receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
            receiverGroup.getGroupValue().putBoolean("need_danmaku", false);
            attachPlayerListeners();
        }
        return controller;
    }

    /**
     * The tag is the PlayerCache key and is also passed to FullScreenVideoActivity, so both sides
     * reach the same player.
     */
    @Override
    public String getPlayerTag() {
        return this.toString();
    }

    private void attachPlayerListeners() {
        if(isPlayerReady()){
            controller.addReceiverEventListener(receiverEventListener);
            controller.addPlayerEventListener(playerEventListener);
        }
    }

    private void detachPlayerListeners() {
        if(isPlayerReady()){
            controller.removeReceiverEventListener(receiverEventListener);
            controller.removePlayerEventListener(playerEventListener);
        }
    }

    /**
     * Does nothing unless the player exists and is in playback state. The orientation defaults to
     * landscape and is read from the bundle's screen_orientation key when a bundle is given.
     * fullScreenStarted is set first, so the next onHostResume keeps playing and rebinds the
     * cover.
     */
    private void startFullScreen(Bundle bundle, VideoPlayerView videoPlayerView) {
        if (!isPlayerReady() || !getPlayerController().isInPlaybackState()) {
            return;
        }
        fullScreenStarted = true;

        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        if (bundle != null) {
            orientation = bundle.getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        FullScreenVideoActivity.start(mActivity, orientation, getPlayerTag(), getCurrentEntity(), pageInfo.getSource());
        reporter.reportVideoListFullscreen(videoPlayerView.getEntity(), pageInfo, FullScreenGuide.getRotateType(bundle));
    }

    private boolean shouldKeepPlaying() {
        return fullScreenStarted || keepPlaying;
    }

    /**
     * Schedules bindCoverAndPlay 50 ms later on BackgroundExecutor only after a full-screen
     * session, then always clears the flag so the handoff fires once per session.
     */
    private void resumeAfterFullScreen() {
        if (isPlayerReady() && fullScreenStarted) {
            BackgroundExecutor.runDelayed(this::bindCoverAndPlay, 50L);
        }
        fullScreenStarted = false;
    }

    /**
     * Restores this adapter's cover setup after full screen by putting controllerCover back under
     * controller_cover and playing into the playing row's container with a null source. If no
     * playing row is on screen, nothing is played.
     */
    private void bindCoverAndPlay() {
        com.kk.taurus.playerbase.receiver.IReceiverGroup receiverGroup = getPlayerController().getReceiverGroup();
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("need_danmaku", false);
        receiverGroup.removeReceiver("controller_cover");
        receiverGroup.addReceiver("controller_cover", controllerCover);
        VideoPlayerView videoPlayerView = getPlayingView();
        if (videoPlayerView == null) return;
        controller.play(videoPlayerView.getVideoContainer(), null);
    }

    /**
     * Returns early when neither index is set. Otherwise it stops the shared player and resets the
     * playing row, or the previous row once playback has completed. For example, playingPosition
     * -1 and previousPosition 4 resets row 4. Both indices end at -1.
     */
    private void stopPlayback() {
        if (getCurrentIndex() == -1 && getPreviousIndex() == -1) {
            return;
        }
        if (getPlayerController().isInPlaybackState()) {
            getPlayerController().stop();
        }
        int position = getCurrentIndex() == -1 ? getPreviousIndex() : getCurrentIndex();
        if (position != -1) {
            releaseHolderAt(position);
        }

        setCurrentIndex(-1);
    }

    /**
     * The old row is stopped first, then the receiver group is cleared and refilled. The covers
     * are created once and reused across calls, and setCurrentIndex runs after play so the new row
     * becomes current.
     */
    @Override
    public void playVideo(ViewGroup container, BaseContentEntity entity, int position) {
        stopPlayback();
        PlayerController playerController = getPlayerController();
        String videoUrl = AppUtils.getVideoUrl(entity);
        DataSource source = new DataSource(videoUrl);
        source.setTitle(entity.getTitle());
        playerController.getReceiverGroup().clearReceivers();

        if (loadingCover == null) {
            loadingCover = new LoadingCover(mContext);
        }

        if (authorInfoReceiver == null) {
            authorInfoReceiver = new AuthorInfoReceiver(mContext);
        }

        if (controllerCover == null) {
            controllerCover = new PlayerControlCover(mContext, pageInfo);
            controllerCover.setShowTitle(false);
        }

        if (analyzer == null) {
            analyzer = new VideoStatReceiver(mContext, pageInfo);
        }

        // The author-info receiver is kept in the group under progress_key but set inactive for
        // inline play.
        authorInfoReceiver.setActive(false);

        loadingCover.setDarkBackground(true);
        // Regular mode uses a dark loading background and a 1000 ms loading delay; playLooping
        // uses light and 800 ms.
        loadingCover.setDelayMs(1000L);

        playerController.getReceiverGroup().addReceiver("loading_cover", loadingCover);
        playerController.getReceiverGroup().addReceiver("controller_cover", controllerCover);
        playerController.getReceiverGroup().addReceiver("analyze_key", analyzer);
        playerController.getReceiverGroup().addReceiver("progress_key", authorInfoReceiver);
        playerController.getReceiverGroup().getGroupValue().putBoolean("controller_top_enable", false);
        playerController.getReceiverGroup().getGroupValue().putBoolean("need_danmaku", false);
        // Receivers read the current entity from the group value under video_entity.
        playerController.getReceiverGroup().getGroupValue().putObject("video_entity", entity);
        playerController.play(container, source);
        setCurrentIndex(position);
    }

    @Override
    public void playLooping(ViewGroup container, BaseContentEntity entity, int position) {
        // Looping variant of playVideo: the source carries isLoop=1, the loading cover is
        // light with an 800 ms delay, and the replay cover and duration reporter are passed under
        // the same keys the regular mode uses.
        stopPlayback();
        PlayerController playerController = getPlayerController();
        String videoUrl = AppUtils.getVideoUrl(entity);
        DataSource source = new DataSource(videoUrl);
        source.setTitle(entity.getTitle());
        HashMap<String, String> extra = new HashMap<>();
        extra.put("isLoop", "1");
        source.setExtra(extra);
        playerController.getReceiverGroup().clearReceivers();

        if (loadingCover == null) {
            loadingCover = new LoadingCover(mContext);
        }

        if (replayCover == null) {
            replayCover = new GifControlCover(mContext, pageInfo);
            replayCover.setMoreVisible(false);
        }

        if (loopAnalyzer == null) {
            loopAnalyzer = new PlayDurationReporter(mContext, pageInfo);
        }

        loadingCover.setDarkBackground(false);
        loadingCover.setDelayMs(800L);
        playerController.getReceiverGroup().addReceiver("loading_cover", loadingCover);
        playerController.getReceiverGroup().addReceiver("controller_cover", replayCover);
        playerController.getReceiverGroup().addReceiver("analyze_key", loopAnalyzer);
        playerController.getReceiverGroup().getGroupValue().putObject("video_entity", entity);
        playerController.play(container, source);
        setCurrentIndex(position);
    }

    /**
     * Unlike stopPlayback, only the playingPosition row is reset, and nothing happens before a
     * player exists. It runs on recycle of the playing row and on receiver event -251.
     */
    @Override
    public void resetPlayback() {
        if (isPlayerReady()) {
            if (getPlayerController().isInPlaybackState()) {
                getPlayerController().stop();
            }
            releaseHolderAt(playingPosition);
            playingPosition = -1;
            previousPosition = -1;
        }
    }

    private AuthorInfoReceiver authorInfoReceiver;

    /**
     * The player is paused on resume unless full screen or keep-playing asks otherwise. Below
     * KitKat, playback is then reset entirely.
     */
    public void onHostResume() {
        if (isPlayerReady() && controller.isPlaying() && !shouldKeepPlaying()) {
            controller.pause();
        }
        // The full-screen handoff runs once the host is back, after the check above read the flag.
        resumeAfterFullScreen();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && isPlayerReady()) {
            resetPlayback();
        }
    }

    public void onHostPause() {
        // The keep-playing flag is cleared. Then the playing row's comments and counts are rebound.
        this.setKeepPlaying(false);
        if (getCurrentIndex() != -1) {
            rebindCommentsAndCountsAt(getCurrentIndex());
        }
    }

    /**
     * Listeners are removed before the player leaves PlayerCache. Clearing controller makes
     * isPlayerReady false, so a later getPlayerController fetches and configures a fresh player.
     * Exceptions raised here are swallowed.
     */
    public void release() {
        try {
            detachPlayerListeners();
            PlayerCache.getInstance().removePlayer(getPlayerTag());
            controller = null;
        } catch (Exception e) {

        }

    }

    @Override
    public boolean showsFollowingLabel() {
        // No following label here: always false.
        return false;
    }

    /**
     * Returns the adapter itself, which implements FeedHost.
     */
    @Override
    public FeedHost getFeedHost() {
        return this;
    }
}
