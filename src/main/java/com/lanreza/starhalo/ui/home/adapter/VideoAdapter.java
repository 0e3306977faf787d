/*
 * Drives a mixed home feed list and the single inline video player it shares across rows. Each
 * VideoEntity's ctype maps to a view type, onCreateDefViewHolder builds the matching holder, and
 * bindItem fills it and starts preloading for video and GIF rows. Playing rows call playVideo or
 * playLooping, which stop the previous row, swap the player's receivers, attach the row's
 * container and record currentPosition; lastPosition keeps the row that finished. The player is
 * fetched lazily from PlayerCache under this adapter's toString tag, fullscreen hands the same tag
 * to FullScreenVideoActivity, resumeFeed reattaches afterwards, and releasePlayer drops it.
 */
package com.lanreza.starhalo.ui.home.adapter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.BaseContentEntity;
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
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;
import com.lanreza.starhalo.ui.home.FeedHost;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.FullScreenGuide;
import com.lanreza.starhalo.ui.home.HomeFeedDelegate;
import com.lanreza.starhalo.ui.home.PlayerCache;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.nearby.NearbyConfig;
import com.lanreza.starhalo.ui.tag.adapter.SearchCardHolder;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class VideoAdapter extends BaseRecyclerAdapter
        implements HomeFeedDelegate, FeedHost {

    private String sourceTag;
    private int feedType;
    /**
     * Handed to card holders only when they are created, so setCardListener must be called before
     * card rows are built for them to receive it.
     */
    private SearchCardHolder.VisibleItemsListener cardListener;
    private View.OnClickListener itemClickListener;
    private Activity activity;
    private PlayerController playerController;
    private FullScreenGuide gestureHelper;

    private PlayerControlCover controllerCover;
    private LoadingCover loadingCover;
    private PlayDurationReporter analyzeHelperLoop;
    private VideoStatReceiver analyzeHelper;
    private AuthorInfoReceiver progressHelper;
    private GifControlCover danmakuCover;
    FeedReporter statsReporter;
    StatKeyProvider viewCallback;

    /**
     * Starts with no data; the per-row layouts come from onCreateDefViewHolder according to the
     * view type chosen below.
     */
    public VideoAdapter(Activity host, StatKeyProvider callback) {
        super(R.layout.item_view_video_v3, null);
        activity = host;
        viewCallback = callback;
        statsReporter = new FeedReporter();
        setMultiTypeDelegate(new MultiTypeDelegate<VideoEntity>() {
            @Override
            protected int getItemType(VideoEntity videoEntity) {
                return resolveItemType(videoEntity);
            }

            // Maps ctype to a view type: video and moment share 0, ad 2, moment_card 3, image_card
            // 4, gif 6, history_divider 7, native_ad 8. Every value returned here has a case in
            // onCreateDefViewHolder.
            protected int resolveItemType(VideoEntity item) {
                switch (item.getCtype()) {
                    case "video":
                    case "moment": {
                        return 0;
                    }
                    case "gif": {
                        return 6;
                    }
                    case "ad": {
                        return 2;
                    }
                    case "moment_card": {
                        return 3;
                    }
                    case "image_card": {
                        return 4;
                    }
                    case "history_divider": {
                        return 7;
                    }
                    case "native_ad": {
                        return 8;
                    }
                }
                // Any unlisted ctype falls back to 2, so it is built as a banner ad holder.
                return 2;
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (VideoEntity) item);
    }

    /**
     * Both overrides go through the handle methods, which call the superclass themselves.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        handleDetached((BaseViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        handleRecycled((BaseViewHolder) holder);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * -1 means no row; only laid-out BaseFeedOperaViewHolder rows are refreshed, other rows are
     * skipped silently.
     */
    public void refreshOperaAt(int position) {
        if (position == -1) {
            return;
        }
        RecyclerView.ViewHolder holder = getRecyclerView().findViewHolderForLayoutPosition(position);
        if (holder == null || !(holder instanceof BaseFeedOperaViewHolder)) {
            return;
        }
        ((BaseFeedOperaViewHolder) holder).refreshViews();
    }

    /**
     * Runs when playback completes. The row is remembered in lastPosition only if its player view
     * is still laid out; currentPosition is cleared either way, so insertRecommended can still
     * place items after the finished row.
     */
    public void stopCurrentAndRemember() {
        VideoPlayerView tmp = getPlayingView();
        if (tmp != null) {
            lastPosition = currentPosition;
            tmp.showCompleteView();
        }
        currentPosition = -1;
    }

    /**
     * Inserts after the playing row, or after the last finished row when none plays; with neither,
     * nothing is inserted. Positions are layout positions, so the header count is subtracted to
     * get a data index: currentPosition 5 with 1 header gives index 5. Each item goes to the same
     * index, so [a, b] ends up as b then a. An index equal to the data size appends.
     */
    public void insertRecommended(List<VideoEntity> items) {
        if (items == null) {
            return;
        }
        int insertPosition = -1;
        if (currentPosition != -1) {
            insertPosition = currentPosition + 1;
        } else if (lastPosition != -1) {
            insertPosition = lastPosition + 1;
        } else {
            return;
        }
        insertPosition -= getHeaderLayoutCount();
        if (insertPosition > getData().size() || insertPosition < 0) {
            return;
        }
        for (VideoEntity videoEntity : items) {
            videoEntity.setRecommend(true);
            addData(insertPosition, videoEntity);
            new FeedReporter().reportVideoRecommendShow(videoEntity, viewCallback);
        }
    }

    /**
     * A view type outside the listed cases yields null, but resolveItemType only produces listed
     * ones. Native ads always use the feed layout here.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder holder = null;

        switch (viewType) {
            case 0:
                holder = new VideoViewHolderV2(getItemView(R.layout.item_view_video_v3, viewGroup), this);
                break;
            case 2:
                holder = FeedBannerViewHolder.create(viewGroup, viewCallback);
                break;
            case 3:
                holder = SearchCardHolder.createFeedMomentCard(viewGroup, statsReporter, viewCallback, cardListener);
                break;
            case 4:
                holder = SearchCardHolder.createFeedImageCard(viewGroup, statsReporter, viewCallback, cardListener);
                break;
            case 6:
                holder = new GifViewHolder(getItemView(R.layout.item_view_gif_v2, viewGroup), this);
                break;
            case 7:
                holder = HistoryViewHolder.create(mContext, viewGroup, itemClickListener);
                break;
            case 8:
                holder = NativeAdViewHolder.create(mContext, viewGroup, NearbyConfig.TYPE_FEED);
                break;
        }

        return holder;
    }

    /**
     * Video and GIF rows start preloading at their layout position only when the application's
     * decoder flag is on; handleDetached stops it under the same flag. Native ad rows pass the
     * entity's user type as the reported position.
     */
    protected void bindItem(BaseViewHolder holder, VideoEntity entity) {
        if (holder instanceof VideoViewHolderV2) {
            ((VideoViewHolderV2) holder).bindVideo(entity);
            if (StarHaloApplication.getInstance().isDecoderEnabled()) {
                PreloadManager.getInstance().startPreload(holder.getLayoutPosition(), entity);
            }
        } else if (holder instanceof GifViewHolder) {
            ((GifViewHolder) holder).bindVideo(entity);
            if (StarHaloApplication.getInstance().isDecoderEnabled()) {
                PreloadManager.getInstance().startPreload(holder.getLayoutPosition(), entity);
            }
        } else if (holder instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) holder).bindAd(entity.getNativeAd(), entity.getUserType());
        } else if (holder instanceof FeedBannerViewHolder) {
            ((FeedBannerViewHolder) holder).bindAd(entity);
        } else if (holder instanceof SearchCardHolder) {
            ((SearchCardHolder) holder).bindFeedCard(entity);
        }
    }

    /**
     * If the recycled holder is the playing row, playback is stopped and both indices are cleared,
     * since its container is about to be reused for other data.
     */
    public void handleRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getLayoutPosition() == currentPosition) {
            resetPlayback();
        }
    }

    /**
     * Detaching only stops the row's preload; playback itself is stopped when the holder is
     * recycled.
     */
    public void handleDetached(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof VideoPlayerView && StarHaloApplication.getInstance().isDecoderEnabled()) {
            PreloadManager.getInstance().stopPreload(((VideoPlayerView) holder).getEntity());
        }
    }

    /**
     * Null when nothing plays or the playing row is not laid out.
     */
    @Override
    public VideoPlayerView getPlayingView() {
        if (currentPosition == -1) {
            return null;
        }
        return getPlayerViewAt(currentPosition);
    }

    @Override
    public VideoPlayerView getPlayerViewAt(int position) {
        if (getRecyclerView() == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = getRecyclerView().findViewHolderForLayoutPosition(position);
        if (holder == null || !(holder instanceof VideoPlayerView)) {
            return null;
        }
        return (VideoPlayerView) holder;
    }

    public BaseContentEntity getCurrentContent() {
        VideoPlayerView tmp = getPlayingView();
        if (tmp != null) {
            return tmp.getEntity();
        }
        return null;
    }

    /**
     * Layout position of the row that owns the player, or -1. setCurrentIndex clears lastPosition
     * and the other writers clear currentPosition, so at most one of the two is set at a time.
     */
    int currentPosition = -1;

    @Override
    public void setCurrentIndex(int index) {
        currentPosition = index;
        lastPosition = -1;
    }

    @Override
    public int getCurrentIndex() {
        return currentPosition;
    }

    /**
     * Row whose playback completed, kept so insertRecommended and stopPlayback can still find it;
     * -1 when none.
     */
    int lastPosition = -1;

    public int getLastIndex() {
        return lastPosition;
    }

    @Override
    public StatKeyProvider getStatKeyProvider() {
        return viewCallback;
    }

    @Override
    public FeedReporter getFeedReporter() {
        return statsReporter;
    }

    @Override
    public boolean showsFollowingLabel() {
        // Only feed types -1 and 0 show the label.
        return feedType == -1 || feedType == 0;
    }

    /**
     * Removes by position only; out-of-range positions are ignored and entity is not used.
     */
    public void removeEntity(int position, VideoEntity entity) {
        if (position >= 0 && position < getData().size()) {
            remove(position);
        }
    }

    private void pauseHolderAt(int position) {
        VideoPlayerView tmp = getPlayerViewAt(position);
        if (tmp != null) {
            tmp.resetPlayer();
        }
    }

    /**
     * When true, onHostResume leaves a playing video running; resumeFeed resets it to false.
     */
    private boolean keepPlaying = false;

    @Override
    public void setKeepPlaying(boolean keepPlaying) {
        this.keepPlaying = keepPlaying;
    }

    public void setCardListener(SearchCardHolder.VisibleItemsListener listener) {
        cardListener = listener;
    }

    /**
     * Extra listener from the host; it is registered only when the player is first fetched, so
     * setPlayerListener must be called before the first getPlayer.
     */
    private OnReceiverEventListener playerListener;
    /**
     * Held in fields so detachListeners removes the same instances attachListeners added.
     */
    private OnReceiverEventListener playerEventListener = (eType, event) -> handleKeyEvent(eType, event);
    OnPlayerEventListener eventListener = (eType, event) -> onPlayerEvent(eType, event);

    private void handleKeyEvent(int eType, Bundle event) {
        switch (eType) {
            // request to toggle full screen
            case -104: {
                // Nothing happens without a player or a laid-out playing row.
                VideoPlayerView tmp = getPlayingView();
                if (!hasPlayer() || tmp == null) {
                    break;
                }
                // When the guide applies and the event is a rotate click, fullscreen waits until
                // the user taps the guide; otherwise any open guide is closed and fullscreen opens
                // at once.
                if (FullScreenGuide.shouldShowGuide(mContext) && FullScreenGuide.isClickRotate(event)) {
                    gestureHelper = new FullScreenGuide(activity);
                    gestureHelper.show((view) -> onFullscreenClick(event, tmp, view));
                    break;
                }
                if (gestureHelper != null) {
                    gestureHelper.dismiss();
                    gestureHelper = null;
                }
                openFullscreen(event, tmp);
                break;
            }
            case -251: {
                resetPlayback();
                break;
            }
        }

    }

    /**
     * Guide callback; the tapped view is ignored and the orientation from the original event is
     * used.
     */
    private void onFullscreenClick(Bundle event, VideoPlayerView tmp, View e) {
        openFullscreen(event, tmp);
    }

    private void onPlayerEvent(int eType, Bundle event) {
        switch (eType) {
            // playback completed
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                stopCurrentAndRemember();
                break;
        }
    }

    /**
     * Set by openFullscreen and cleared by resumeAfterFullscreen; while set, onHostResume does not
     * pause the player.
     */
    private boolean fullScreenPending;
    /**
     * Records whether the current row uses the GIF cover, so startPlayback restores the matching
     * cover after fullscreen.
     */
    private boolean gifAttached;

    @Override
    public boolean hasPlayer() {
        return playerController != null;
    }

    /**
     * Fetched once from PlayerCache; the header flags are turned off and listeners attached only
     * on that first call. After releasePlayer the next call fetches again.
     */
    @Override
    public PlayerController getPlayer() {
        if (playerController == null) {
            playerController = PlayerCache.getInstance().getPlayer(getPlayerTag());
            IReceiverGroup group = playerController.getReceiverGroup();
            group.getGroupValue().putObject("controller_top_enable", false);
            group.getGroupValue().putObject("need_danmaku", false);
            attachListeners();
        }
        return playerController;
    }

    /**
     * This object's toString is the cache key; the same string is passed to the fullscreen
     * activity.
     */
    @Override
    public String getPlayerTag() {
        return toString();
    }

    public void setPlayerListener(OnReceiverEventListener listener) {
        playerListener = listener;
    }

    private void attachListeners() {
        if (hasPlayer()) {
            playerController.addOnReceiverEventListener(playerEventListener);
            playerController.addOnReceiverEventListener(playerListener);
            playerController.addOnPlayerEventListener(eventListener);
        }
    }

    private void detachListeners() {
        if (hasPlayer()) {
            playerController.removeOnReceiverEventListener(playerEventListener);
            playerController.removeOnReceiverEventListener(playerListener);
            playerController.removeOnPlayerEventListener(eventListener);
        }
    }

    /**
     * Requires a player in playback state. fullScreenPending is set before the activity starts so
     * onHostResume won't pause playback and resumeAfterFullscreen knows to reattach.
     */
    private void openFullscreen(Bundle event, VideoPlayerView tmp) {
        if (!hasPlayer() || !getPlayer().isInPlaybackState()) return;
        fullScreenPending = true;
        int oriOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (event != null) {
            // Orientation defaults to landscape when there is no event or no key.
            oriOrientation = event.getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        FullScreenVideoActivity.start(activity, oriOrientation, getPlayerTag(),
                getCurrentContent(), viewCallback.getStatKey());
        // The rotate type recorded in the report is read from the same event, which may be null.
        statsReporter.reportVideoListFullscreen(tmp.getEntity(), viewCallback, FullScreenGuide.getRotateType(event));
    }

    private boolean shouldKeepPlaying() {
        return fullScreenPending || keepPlaying;
    }

    /**
     * The reattach is posted with a 50 ms delay through ExecutorHolder.BackgroundExecutor; the
     * flag is cleared at once either way, so a second call does nothing.
     */
    private void resumeAfterFullscreen() {
        if (hasPlayer() && fullScreenPending) {
            ExecutorHolder.BackgroundExecutor.postDelayed(this::startPlayback, 50L);
        }
        fullScreenPending = false;
    }

    private void startPlayback() {
        IReceiverGroup group = getPlayer().getReceiverGroup();
        group.getGroupValue().putObject("controller_top_enable", false);
        group.getGroupValue().putObject("need_danmaku", false);

        // Puts the row's own cover back under "controller_cover", then reattaches the current
        // holder's container with a null source.
        group.removeReceiver("controller_cover");
        group.addReceiver("controller_cover", gifAttached ? danmakuCover : controllerCover);

        // If the playing row has scrolled away, the cover swap still happens but no container is
        // attached.
        VideoPlayerView tmp = getPlayingView();
        if (tmp == null) {
            return;
        }
        playerController.attachContainer(tmp.getVideoContainer(), null);
    }

    /**
     * Does nothing when no row is playing or remembered. Otherwise stops the player, resets the
     * row view at currentPosition or else lastPosition, and setCurrentIndex(-1) clears both
     * indices; getPlayer here creates the player if needed.
     */
    private void stopPlayback() {
        if (getCurrentIndex() == -1 && getLastIndex() == -1) {
            return;
        }
        if (getPlayer().isInPlaybackState()) {
            getPlayer().stop();
        }
        int position = getCurrentIndex();
        if (position == -1) {
            position = getLastIndex();
        }
        if (position != -1) {
            pauseHolderAt(position);
        }
        setCurrentIndex(-1);
    }

    /**
     * Receivers are cleared first so the previous row's covers, including the GIF cover, don't
     * stay attached; covers are created once and reused across rows, and the author info receiver
     * is added inactive. setCurrentIndex runs last, after stopPlayback has reset the old row.
     */
    @Override
    public void playVideo(ViewGroup container, BaseContentEntity content, int position) {
        stopPlayback();

        PlayerController controller = getPlayer();

        DataSource originalSource = new DataSource(AppUtils.getVideoUrl(content));
        originalSource.setTitle(content.getTitle());

        controller.getReceiverGroup().clearReceivers();

        if (loadingCover == null) {
            loadingCover = new LoadingCover(mContext);
        }

        if (controllerCover == null) {
            controllerCover = new PlayerControlCover(mContext, viewCallback);
        }

        if (analyzeHelper == null) {
            analyzeHelper = new VideoStatReceiver(mContext, viewCallback);
        }

        if (progressHelper == null) {
            progressHelper = new AuthorInfoReceiver(mContext);
        }

        progressHelper.setActive(false);

        loadingCover.setDarkBackground(true);
        loadingCover.setDelayMs(1000L);
        controller.getReceiverGroup().addReceiver("loading_cover", loadingCover);
        controller.getReceiverGroup().addReceiver("controller_cover", controllerCover);
        controller.getReceiverGroup().addReceiver("analyze_key", analyzeHelper);
        controller.getReceiverGroup().addReceiver("progress_key", progressHelper);
        controller.getReceiverGroup().getGroupValue().putObject("controller_top_enable", false);
        controller.getReceiverGroup().getGroupValue().putObject("need_danmaku", false);
        controller.getReceiverGroup().getGroupValue().putObject("video_entity", content);

        controller.attachContainer(container, originalSource);
        gifAttached = false;
        setCurrentIndex(position);
    }

    /**
     * Looping variant for GIF rows. It marks the source with isLoop=1 and puts GifControlCover and
     * PlayDurationReporter under the same keys that playVideo uses.
     */
    @Override
    public void playLooping(ViewGroup container, BaseContentEntity content, int position) {
        stopPlayback();

        PlayerController controller = getPlayer();

        DataSource source = new DataSource(AppUtils.getVideoUrl(content));
        source.setTitle(content.getTitle());
        HashMap<String, String> tmp = new HashMap<>();
        tmp.put("isLoop", "1");
        source.setExtra(tmp);

        controller.getReceiverGroup().clearReceivers();

        if (loadingCover == null) {
            loadingCover = new LoadingCover(mContext);
        }

        if (danmakuCover == null) {
            danmakuCover = new GifControlCover(mContext, viewCallback);
        }

        danmakuCover.setMoreVisible(true);

        if (analyzeHelperLoop == null) {
            analyzeHelperLoop = new PlayDurationReporter(mContext, viewCallback);
        }

        // Compared with playVideo: light loading background with an 800 ms delay instead of dark
        // with 1000 ms, and no author info receiver.
        loadingCover.setDarkBackground(false);
        loadingCover.setDelayMs(800L);
        controller.getReceiverGroup().addReceiver("loading_cover", loadingCover);
        controller.getReceiverGroup().addReceiver("controller_cover", danmakuCover);
        controller.getReceiverGroup().addReceiver("analyze_key", analyzeHelperLoop);
        controller.getReceiverGroup().getGroupValue().putObject("video_entity", content);

        controller.attachContainer(container, source);
        gifAttached = true;
        setCurrentIndex(position);
    }

    /**
     * Without a player this returns at once, so no player is created; otherwise it stops playback,
     * resets the playing row's view and clears both indices.
     */
    @Override
    public void resetPlayback() {
        if (!hasPlayer()) {
            return;
        }
        if (getPlayer().isInPlaybackState()) {
            getPlayer().stop();
        }
        pauseHolderAt(currentPosition);
        lastPosition = currentPosition = -1;
    }

    public void onHostResume() {
        // Pauses on resume unless fullscreen is pending or setKeepPlaying(true) was called.
        if (hasPlayer() && playerController.isPlaying() && !shouldKeepPlaying()) {
            playerController.pause();
        }
        // Below KitKat, resuming the host also resets playback fully.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && hasPlayer()) {
            resetPlayback();
        }
    }

    /**
     * Clears both reasons to keep playing, fullScreenPending through resumeAfterFullscreen and
     * then keepPlaying, and refreshes the playing row's operation views.
     */
    public void resumeFeed() {
        resumeAfterFullscreen();
        setKeepPlaying(false);
        if (getCurrentIndex() != -1) {
            refreshOperaAt(getCurrentIndex());
        }
    }

    /**
     * Listeners come off before the cache entry is removed; any exception is swallowed, and the
     * next getPlayer fetches a player again.
     */
    public void releasePlayer() {
        try {
            detachListeners();
            PlayerCache.getInstance().removePlayer(getPlayerTag());
            playerController = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    public FeedHost getFeedHost() {
        return this;
    }
}
