/*
 * Feeds a RecyclerView with a mixed list of posts, uploads in progress, user cards, single users
 * and text rows, and also acts as the page's controller for inline video playback. The adapter
 * holds at most one player, obtained lazily from PlayerManager under its own tag. playVideo and
 * playLoopVideo stop the previous item, register cover receivers and then record playPosition.
 * playPosition and lastPosition are the shared state: holder recycling, player events and the
 * host's resume, pause and destroy callbacks read them to stop, reset or release the playing item
 * and to restore playback after full screen.
 */
package com.lanreza.starhalo.ui.user;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.ixnobex.feature.comment.publish.CommentPublisher;
import com.ixnobex.library.base.utils.thread.MainThreadExecutor;
import com.kk.taurus.playerbase.entity.DataSource;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.FollowMixUIEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.player.AnalyzeReceiver;
import com.lanreza.starhalo.player.ControllerCover;
import com.lanreza.starhalo.player.LoadingCover;
import com.lanreza.starhalo.player.LoopAnalyzeReceiver;
import com.lanreza.starhalo.player.LoopControllerCover;
import com.lanreza.starhalo.player.ProgressCover;
import com.lanreza.starhalo.player.preload.VideoPreloadManager;
import com.lanreza.starhalo.ui.FullScreenVideoActivity;
import com.lanreza.starhalo.ui.home.FeedState;
import com.lanreza.starhalo.ui.home.FeedVideoAdapter;
import com.lanreza.starhalo.ui.home.FullScreenGuide;
import com.lanreza.starhalo.ui.home.PageCallback;
import com.lanreza.starhalo.ui.home.PageInfo;
import com.lanreza.starhalo.ui.home.PlayerManager;
import com.lanreza.starhalo.ui.home.adapter.BaseFeedOperaViewHolder;
import com.lanreza.starhalo.ui.home.adapter.HistoryViewHolder;
import com.lanreza.starhalo.ui.home.nearby.PostUploadViewHolder;
import com.lanreza.starhalo.ui.home.nearby.PostViewHolder;
import com.lanreza.starhalo.utils.VideoUrlUtils;

import java.util.HashMap;

public class FollowMixAdapter extends BaseQuickAdapter<FollowMixUIEntity, BaseViewHolder>
        implements FeedVideoAdapter, PageCallback {
    /**
     * Handed to every post view holder when it is created in onCreateDefViewHolder; the adapter
     * never assigns it itself.
     */
    public CommentPublisher commentPublisher;
    /**
     * Layout position of the holder that is currently playing, or -1 when nothing plays; set by
     * setPlayPosition and cleared by stop and release paths.
     */
    int playPosition = -1;
    /**
     * Keeps the position that stopCurrentPlaying stopped, so stopPlayback can still reset that
     * holder after playPosition went to -1; setPlayPosition clears it.
     */
    int lastPosition = -1;
    private View.OnClickListener clickListener;
    private String pageTag;
    private Activity activity;
    private LifecycleOwner lifecycleOwner;
    private LoadingCover loadingCover;

    private LoopControllerCover coverController;

    private ProgressCover progressHelper;
    private AnalyzeReceiver analyzeHelper;
    private ControllerCover controllerCover;

    private LoopAnalyzeReceiver analyzer;

    private com.lanreza.starhalo.player.VideoPlayer player;
    PageInfo pageInfo;
    FeedState feedState;
    private int sourceType;

    public FollowMixAdapter(String pageTag, Activity activity, LifecycleOwner lifecycleOwner, int sourceType) {
        super(R.layout.item_view_post);
        this.pageTag = pageTag;
        this.activity = activity;
        // Page identity shared with the covers, analyze receivers, user holders and feed state;
        // the channel and sub-channel are always empty, and the tag is the constructor argument.
        this.pageInfo = new PageInfo() {
            @Override
            public String getPageTag() {
                return pageTag;
            }

            @Override
            public String getChannel() {
                return "";
            }

            @Override
            public String getSubChannel() { return "";
            }
        };
        this.lifecycleOwner = lifecycleOwner;
        this.feedState = new FeedState();
        // Checks are ordered, so the first match wins: an item with a post uses the post's local
        // type even if it also has users; with no post, a non-empty user_card list gives 100 even
        // when a user entity is set, while an empty list falls through to the user check (101).
        setMultiTypeDelegate(new MultiTypeDelegate<FollowMixUIEntity>() {
            @Override
            protected int getItemType(FollowMixUIEntity entity) {
                if (entity.getPostEntity() != null) {
                    return entity.getPostEntity().getLocalType();
                } else if (entity.getUser_card() != null && entity.getUser_card().size() > 0) {
                    return 100;
                } else if (entity.getUserEntity() != null) {
                    return 101;
                } else if (entity.getText_info() != null) {
                    return 102;
                }
                return -1;
            }
        });
        this.sourceType = sourceType;
    }

    /**
     * The list always plays inline; full screen is a separate activity started from
     * startFullScreen.
     */
    @Override
    public boolean isFullScreenMode() {
        return false;
    }

    /**
     * Finds the row by identity of the upload data object, not by equality or the given position,
     * and removes only the first match.
     */
    private PostUploadViewHolder.UploadListener uploadListener = new PostUploadViewHolder.UploadListener() {
        @Override
        public void onUploadRemoved(int position, VideoEntity entity) {
            for (int index = 0; index < getData().size(); index++) {
                PostEntity postEntity = ((FollowMixUIEntity) getData().get(index)).getPostEntity();
                if (postEntity != null && entity == postEntity.getUploadData()) {
                    remove(index);
                    break;
                }
            }
        }

        @Override
        public void onUploadChanged(int position, VideoEntity entity, String title) {
            getHeaderLayoutCount();
        }
    };

    /**
     * Removes the row whose post is this exact instance, via removePost.
     */
    private PostViewHolder.ItemDeleteListener postListener = entity -> removePost(entity);

    @Override
    protected void convert(BaseViewHolder helper, FollowMixUIEntity item) {
        bindItem(helper, item);
    }

    /**
     * Dispatches on the holder's class, not on the item type. When preloading is on, each bound
     * post queues a preload keyed by its layout position; detachHolder cancels it again when the
     * view leaves the window.
     */
    protected void bindItem(BaseViewHolder holder, FollowMixUIEntity item) {
        if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bind(item.getPostEntity());
            if (StarHaloApplication.getInstance().isPreloadEnabled()) {
                VideoPreloadManager.getInstance().preload(
                        holder.getLayoutPosition(),
                        item.getPostEntity());
            }
        } else if (holder instanceof PostUploadViewHolder) {
            ((PostUploadViewHolder) holder).bind(item.getPostEntity().getUploadData());
        } else if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).bind(item.getUserEntity());
        } else if (holder instanceof UserCardHolder) {
            ((UserCardHolder) holder).bind(item.getUser_card());
        }
    }

    /**
     * Routed through detachHolder, which keeps the base class behaviour because it calls super
     * itself.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        detachHolder(holder);
    }

    /**
     * Routed through recycleHolder, which calls the base implementation before checking the
     * playing position.
     */
    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        recycleHolder(holder);
    }

    /**
     * No-op for -1 or when the holder at that position is not laid out; only holders with an opera
     * area are reset.
     */
    public void resetOperaView(int position) {
        if (position == -1){
            return;
        }
        RecyclerView.ViewHolder viewHolder = getRecyclerView().findViewHolderForLayoutPosition(position);
        if (viewHolder == null){
            return;
        }
        if (viewHolder instanceof BaseFeedOperaViewHolder){
            ((BaseFeedOperaViewHolder) viewHolder).resetOpera();
        }
    }

    /**
     * lastPosition is recorded only when the playing holder is still on screen, but playPosition
     * becomes -1 in every case. Called when the player reports event code -99016.
     */
    public void stopCurrentPlaying() {
        com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder viewHolder = getCurrentViewHolder();
        if (viewHolder != null) {
            lastPosition = playPosition;
            viewHolder.stopPlay();
        }
        playPosition = -1;
    }
    /**
     * Matches by reference, so an equal but distinct post object is not removed.
     */
    private void removePost(PostEntity targetPost) {
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getPostEntity() == targetPost) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < mData.size()) {
            remove(index);
        }
    }

    /**
     * Types 0, 1 and 2 come from a post's local type; 100, 101 and 102 come from the multi-type
     * delegate in the constructor.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 0: {
                PostViewHolder holder = new PostViewHolder(getItemView(R.layout.item_view_post, parent), this, commentPublisher, sourceType);
                holder.setDeleteListener(postListener);
                viewHolder = holder;
                break;
            }
            case 1: {
                viewHolder = HistoryViewHolder.create(mContext, parent, clickListener);
                break;
            }
            case 2: {
                viewHolder = PostUploadViewHolder.create(mContext, parent, pageTag, lifecycleOwner, uploadListener);
                break;
            }
            case 100: {
                viewHolder = UserCardHolder.create(parent,pageInfo);
                break;
            }
            case 101:{
                viewHolder = UserViewHolder.create(parent,pageInfo.getPageTag());
                break;
            }
            case 102: {
                viewHolder = TextInfoViewHolder.create(parent,pageInfo.getPageTag());
                break;
            }
            default: {
                break;
            }
        }
        return viewHolder;
    }

    /**
     * Recycling the holder at the playing layout position releases the whole playback, not just
     * that view.
     */
    public void recycleHolder(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getLayoutPosition() == playPosition) {
            releasePlayback();
        }
    }

    /**
     * Only playable holders had a preload queued in bindItem, so only their content is cancelled.
     */
    public void detachHolder(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder) {
            if (StarHaloApplication.getInstance().isPreloadEnabled()) {
                VideoPreloadManager.getInstance().cancel(
                        ((com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder) holder).getContent());
            }
        }
    }

    /**
     * Null when nothing plays or when the playing row is not currently laid out.
     */
    @Override
    public com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder getCurrentViewHolder() {
        if (playPosition == -1) {
            return null;
        }
        return getViewHolderAt(playPosition);
    }

    /**
     * Null when the adapter is not attached to a RecyclerView yet, or when the holder at that
     * position cannot play.
     */
    @Override
    public com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder getViewHolderAt(int posiiton) {
        if (getRecyclerView() == null){
            return null;
        }
        RecyclerView.ViewHolder viewHolder = getRecyclerView().findViewHolderForLayoutPosition(posiiton);
        if (viewHolder != null && viewHolder instanceof com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder) {
            return (com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder) viewHolder;
        }
        return null;
    }

    public BaseContentEntity getCurrentContent() {
        com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder viewHolder = getCurrentViewHolder();
        if (viewHolder != null) {
            return viewHolder.getContent();
        }
        return null;
    }

    /**
     * Clearing lastPosition here means a later stopPlayback resets only the new position, never an
     * older stopped one.
     */
    @Override
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        this.lastPosition = -1;
    }

    @Override
    public int getPlayPosition() {
        return this.playPosition;
    }

    @Override
    public int getLastPosition() {
        return this.lastPosition;
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public FeedState getFeedState() {
        return this.feedState;
    }


    /**
     * Resets only a holder that is laid out and playable; off-screen positions are skipped.
     */
    private void releaseViewAt(int position) {
        com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder viewHolder = getViewHolderAt(position);
        if (viewHolder != null) {
            viewHolder.reset();
        }
    }

    /**
     * Set from outside through setPaused; while true, shouldKeepPlaying is true and onHostResume
     * does not resume the player.
     */
    private boolean paused = false;

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    /**
     * Receives the player's receiver events and forwards them to handlePlayerCommand.
     */
    private com.kk.taurus.playerbase.f.k playerListener = (eventCode, bundle) -> FollowMixAdapter.this.handlePlayerCommand(eventCode, bundle);
    private FullScreenGuide orientationHelper;

    /**
     * Code -104 leads to full screen. If the guide is enabled and the bundle needs it, the guide
     * is shown and full screen waits for the guide's click; otherwise any guide still showing is
     * dismissed first. Code -251 releases playback; all other codes are ignored.
     */
    private void handlePlayerCommand(int eventCode, Bundle bundle) {
        switch (eventCode) {
            default:
                return;
            case -104 :
                com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder viewHolder = getCurrentViewHolder();
                if (!hasPlayer() || viewHolder == null) {
                    return;
                }
                if (FullScreenGuide.isGuideEnabled(mContext) && FullScreenGuide.isGuideNeeded(bundle)) {
                    orientationHelper = new FullScreenGuide(activity);
                    orientationHelper.show(v -> FollowMixAdapter.this.onOrientationClick(bundle, viewHolder, v));
                    return;
                } else if (orientationHelper != null) {
                    orientationHelper.dismiss();
                    orientationHelper = null;
                }

                startFullScreen(bundle, viewHolder);
                break;
            case -251 :
                FollowMixAdapter.this.releasePlayback();
                break;
        }
    }

    private void onOrientationClick(Bundle bundle, com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder viewHolder, View view) {
        startFullScreen(bundle, viewHolder);
    }

    /**
     * Receives the player's own events; only code -99016 stops the current item.
     */
    com.kk.taurus.playerbase.c.e playerEventListener = (eventCode, ext) -> FollowMixAdapter.this.onPlayerEventCode(eventCode, ext);

    private void onPlayerEventCode(int eventCode, Bundle ext) {
        switch (eventCode) {
            default:
                break;
            case -99016 :
                stopCurrentPlaying();
                break;
        }
    }

    @Override
    public boolean hasPlayer() {
        return player != null;
    }

    /**
     * Calling this creates the player on first use and attaches both listeners, so code that only
     * wants to check for a player uses hasPlayer instead.
     */
    @Override
    public com.lanreza.starhalo.player.VideoPlayer getPlayer() {
        if (player == null) {
            player = PlayerManager.getInstance().obtainPlayer(getPlayerTag());
            com.kk.taurus.playerbase.f.j controller = player.getReceiverGroup();
            controller.a().a("controller_top_enable", false);
            controller.a().a("need_danmaku", false);
            attachListeners();
        }
        return player;
    }

    /**
     * The same tag is used to obtain and release the player and is passed to
     * FullScreenVideoActivity.
     */
    @Override
    public String getPlayerTag() {
        return toString();
    }

    /**
     * Called only once, right after the player is obtained in getPlayer; detachListeners undoes it
     * in onHostDestroy.
     */
    private void attachListeners() {
        if (hasPlayer()) {
            player.addReceiverEventListener(playerListener);
            player.addPlayerEventListener(playerEventListener);
        }
    }

    private void detachListeners() {
        if (hasPlayer()) {
            player.removeReceiverEventListener(playerListener);
            player.removePlayerEventListener(playerEventListener);
        }
    }

    /**
     * Set when full screen is launched and consumed by scheduleRestore on the next resume.
     * Meanwhile it keeps onHostResume from resuming the inline player.
     */
    private boolean fullScreenPending;

    /**
     * Returns early unless the player is in a playback state. Orientation defaults to 0 when the
     * bundle is null or lacks the key, and the feed state records the entry with the holder's
     * content.
     */
    private void startFullScreen(Bundle bundle, com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder viewHolder) {

        if (!hasPlayer() || !getPlayer().isInPlaybackState()) {
            return;
        }

        fullScreenPending = true;

        int orientation = 0;
        if (bundle != null) {
            orientation = bundle.getInt("screen_orientation", 0);
        }

        FullScreenVideoActivity.start(activity,
                orientation,
                getPlayerTag(),
                getCurrentContent(),pageInfo.getPageTag());
        feedState.onEnterFullScreen(viewHolder.getContent(), pageInfo, FullScreenGuide.getOrientation(bundle));
    }

    private boolean shouldKeepPlaying() {
        return fullScreenPending || paused;
    }

    /**
     * The flag is cleared immediately, but the restore itself runs on the main thread 50 ms later,
     * and only when a player exists.
     */
    private void scheduleRestore() {
        if (hasPlayer() && fullScreenPending) {
            MainThreadExecutor.postDelayed(() -> restoreVideoController(), 50L);
        }
        fullScreenPending = false;
    }

    /**
     * Re-registers this adapter's controllerCover under the key controller_cover and plays again
     * into the current holder's container. If the playing row has scrolled away by then, nothing
     * is played.
     */
    private void restoreVideoController() {
        com.kk.taurus.playerbase.f.j controller = getPlayer().getReceiverGroup();
        controller.a().a("controller_top_enable", false);
        controller.a().a("need_danmaku",false);
        controller.a("controller_cover");
        controller.a("controller_cover", controllerCover);
        com.lanreza.starhalo.ui.home.adapter.PlayableViewHolder viewHolder = getCurrentViewHolder();
        if(viewHolder == null)
            return;
        player.play(viewHolder.getVideoContainer(), null);
    }

    /**
     * Runs only if a play or last position is known. Example: after stopCurrentPlaying at position
     * 4, playPosition is -1 and lastPosition is 4, so the view at 4 is reset and both end up -1.
     * Note that getPlayer here creates a player if none exists.
     */
    private void stopPlayback() {
        if (getPlayPosition() != -1 || getLastPosition() != -1) {
            if (getPlayer().isInPlaybackState()) {
                getPlayer().stop();
            }
            int lastPosition = getPlayPosition();
            if (lastPosition == -1) {
                lastPosition = getLastPosition();
            }
            if (lastPosition != -1) {
                releaseViewAt(lastPosition);
            }
            setPlayPosition(-1);
        }
    }

    /**
     * Covers and the analyze receiver are built on first use and reused for every later item; each
     * call changes only the data source and the content entity. The position is recorded after
     * play starts.
     */
    @Override
    public void playVideo(ViewGroup parent, BaseContentEntity content, int position) {
        stopPlayback();

        com.lanreza.starhalo.player.VideoPlayer player = getPlayer();
        DataSource dataSource = new DataSource(VideoUrlUtils.getPlayUrl(content));
        dataSource.setTitle(content.getTitle());
        player.getReceiverGroup().b();
        if (loadingCover == null){
            loadingCover = new LoadingCover(this.mContext);
        }
        if (progressHelper == null){
            progressHelper = new ProgressCover(this.mContext);
        }
        if (controllerCover == null){
            controllerCover = new ControllerCover(this.mContext, pageInfo);
            controllerCover.setTopEnabled(false);
        }
        if (analyzeHelper == null){
            analyzeHelper = new AnalyzeReceiver(this.mContext, pageInfo);
        }
        progressHelper.setShowProgress(false);
        loadingCover.setShowLoading(true);
        loadingCover.setShowDelay(1000L);
        player.getReceiverGroup().a("loading_cover",  loadingCover);
        player.getReceiverGroup().a("controller_cover", controllerCover);
        player.getReceiverGroup().a("analyze_key", analyzeHelper);
        player.getReceiverGroup().a("progress_key",progressHelper);
        player.getReceiverGroup().a().a("controller_top_enable", false);
        player.getReceiverGroup().a().a("need_danmaku", false);
        player.getReceiverGroup().a().a("video_entity",content);
        player.play(parent, dataSource);
        setPlayPosition(position);
    }

    /**
     * Differs from playVideo by marking the data source with the extra isLoop set to 1, using the
     * loop controller and loop analyzer, registering no progress cover, and setting the loading
     * cover to hidden with a delay value of 800.
     */
    @Override
    public void playLoopVideo(ViewGroup parent, BaseContentEntity content, int position) {
        stopPlayback();
        com.lanreza.starhalo.player.VideoPlayer player = getPlayer();
        DataSource dataSource = new DataSource(VideoUrlUtils.getPlayUrl(content));
        dataSource.setTitle(content.getTitle());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("isLoop", "1");
        dataSource.setExtra(headers);
        player.getReceiverGroup().b();
        if (loadingCover == null){
            loadingCover = new LoadingCover(this.mContext);
        }
        if (coverController == null){
            coverController = new LoopControllerCover(this.mContext, pageInfo);
            coverController.setTopEnabled(false);
        }
        if (analyzer == null){
            analyzer = new LoopAnalyzeReceiver(this.mContext, pageInfo);
        }
        loadingCover.setShowLoading(false);
        loadingCover.setShowDelay(800L);
        player.getReceiverGroup().a("loading_cover",  loadingCover);
        player.getReceiverGroup().a("controller_cover", coverController);
        player.getReceiverGroup().a("analyze_key", analyzer);
        player.getReceiverGroup().a().a("video_entity",content);
        player.play(parent, dataSource);
        setPlayPosition(position);
    }

    /**
     * Does nothing without a player. Otherwise it stops, resets the playing view and clears both
     * positions, unlike stopPlayback, which also works from lastPosition.
     */
    @Override
    public void releasePlayback() {
        if (hasPlayer()) {
            if (getPlayer().isInPlaybackState()) {
                getPlayer().stop();
            }
            releaseViewAt(playPosition);
            playPosition = -1;
            lastPosition = -1;
        }
    }

    /**
     * The player resumes only if it is paused and neither a full-screen return is pending nor the
     * paused flag is set. Below SDK 19, playback is released entirely after the restore is
     * scheduled.
     */
    public void onHostResume() {
        if (hasPlayer() && player.isPaused()) {
            if (!shouldKeepPlaying()) {
                player.resume();
            }
        }
        // scheduleRestore() must read fullScreenPending before it clears it.
        scheduleRestore();
        if (Build.VERSION.SDK_INT < 19 && hasPlayer()) {
            releasePlayback();
        }
    }

    /**
     * Resets the opera area of the playing row, if any, when the host pauses.
     */
    public void onHostPause() {
        // The paused flag is cleared.
        setPaused(false);
        if(getPlayPosition()!= -1){
            resetOperaView(getPlayPosition());
        }
    }

    /**
     * Exceptions are swallowed, so destroy never throws. Nulling the player makes a later
     * getPlayer obtain a fresh one under the same tag.
     */
    public void onHostDestroy() {
        try {
            detachListeners();
            PostViewHolder.clearShownIds();
            PlayerManager.getInstance().releasePlayer(getPlayerTag());
            player = null;
        } catch (Exception ignore) {
        }
    }

    /**
     * The adapter is its own page callback.
     */
    @Override
    public PageCallback getPageCallback() {
        return this;
    }

}
