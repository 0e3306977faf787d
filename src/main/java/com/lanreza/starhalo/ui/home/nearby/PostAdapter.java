/*
 * Drives a RecyclerView feed of posts and plays at most one inline video at a time through one
 * shared player. Each PostEntity's local type picks a view holder, and bindHolder hands the entity
 * to it, starting a video preload when the decoder is enabled. The delegate methods playVideo and
 * playLooping release the previous playback, rebuild the player's receivers, start playback and
 * record the row in currentPosition. Player events, view recycling and the host's onPause,
 * onResume and onDestroy calls stop, pause, restore or release that player, which is fetched
 * lazily from PlayerCache under this adapter's tag. Full screen hands the same player to
 * FullScreenVideoActivity, and fullScreenPending stops onPause from pausing it until onResume
 * restores it inline.
 */
package com.lanreza.starhalo.ui.home.nearby;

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
import com.ixnobex.feature.comment.publish.OnCommentSendListener;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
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
import com.lanreza.starhalo.ui.home.adapter.HistoryViewHolder;
import com.lanreza.starhalo.ui.home.adapter.VideoPlayerView;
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

public class PostAdapter extends BaseQuickAdapter<PostEntity, BaseViewHolder>
    implements HomeFeedDelegate, FeedHost {

  /**
   * Stat key provider given to holders, covers and reports; its key is uploadKey, with an empty
   * prefix and suffix.
   */
  StatKeyProvider pageInfo;
  /**
   * Layout position of the row whose video is playing, with -1 meaning none.
   */
  int currentPosition = -1;
  /**
   * Position of the video that last completed. stopCurrentVideo keeps it here after clearing
   * currentPosition, so releasePlayback can still reset that holder; setCurrentIndex and
   * resetPlayback set it back to -1.
   */
  int previousPosition = -1;
  private LifecycleOwner lifecycleOwner;

  /**
   * Covers are created on first use and reused by every later play call. playVideo installs
   * loadingCover, controllerCover, analyzeCover and progressCover, while playLooping installs
   * loadingCover, noTopControllerCover and danmakuAnalyzeCover.
   */
  private LoadingCover loadingCover;
  private PlayerControlCover controllerCover;

  private GifControlCover noTopControllerCover;
  private PlayDurationReporter danmakuAnalyzeCover;
  private VideoStatReceiver analyzeCover;
  private AuthorInfoReceiver progressCover;
  /**
   * Shared player. It is null until getPlayer fetches it and again after onDestroy; hasPlayer
   * tests this field without creating a player.
   */
  private PlayerController videoPlayer;
  public OnCommentSendListener commentPublisher;
  private Activity activity;
  /**
   * Set by openFullScreen and cleared in onResume by resumeAfterFullScreen; while it is true,
   * onPause does not pause the player.
   */
  private boolean fullScreenPending;
  /**
   * Guide dialog shown before full screen, kept so that a later direct full-screen request can
   * dismiss it.
   */
  private FullScreenGuide mobileDataDialog;
  /**
   * Set through setKeepPlaying. While true, onPause leaves the player running (see
   * shouldKeepPlaying).
   */
  private boolean keepPlaying = false;
  FeedReporter statsTracker;
  /**
   * List type passed to every post holder and delete holder created here.
   */
  private int listType;

  private View.OnClickListener clickListener;

  /** 上传列表相关 */
  private PostUploadViewHolder.UploadCallback uploadListener  = new PostUploadViewHolder.UploadCallback() {

    @Override
    public void onUploadDeleted(int position, VideoEntity entity) {
      // Finds the row whose upload data is this exact VideoEntity instance by reference
      // comparison, removes it and stops at the first match, so the row is located without relying
      // on the passed position.
      for (int i = 0; i < getData().size(); i++) {
        PostEntity PostEntity = getData().get(i);
        if (entity == PostEntity.getUploadData()) {
          remove(i);
          break;
        }
      }
    }

    @Override
    public void onUploadCompleted(int position, VideoEntity entity, String itemId) {
      getHeaderLayoutCount();
    }
  };

  private String uploadKey;
  /**
   * Given to each DeletePostViewHolder; removeEntity finds the entity with equals, not by
   * reference.
   */
  private DeletePostViewHolder.OnItemDeleteListener deleteListener = this::removeEntity;
  /**
   * Kept in a field because a method reference makes a new object each time it is evaluated, and
   * detachListeners must remove the same instances that attachListeners added.
   */
  private com.kk.taurus.playerbase.receiver.OnReceiverEventListener playerStateListener = this::handlePlayerState;

  public PostAdapter(
      String uploadKey, Activity activity, LifecycleOwner lifecycleOwner) {
    // Uses NearbyConfig.LIST_TYPE as the default list type.
    this(uploadKey, activity, lifecycleOwner, NearbyConfig.LIST_TYPE);
  }

  public PostAdapter(
      String uploadKey,
      Activity activity,
      LifecycleOwner lifecycleOwner,
      int type) {
    // Layout id 0 is never inflated, because onCreateDefViewHolder is overridden and builds every
    // holder itself.
    super(0);
    this.uploadKey = uploadKey;
    this.activity = activity;
    this.pageInfo = new StatKeyProvider() {
      @Override
      public String getStatKey() {
        return uploadKey;
      }

      @Override
      public String getStatPrefix() {
        return "";
      }

      @Override
      public String getStatSuffix() {
        return "";
      }
    };
    this.lifecycleOwner = lifecycleOwner;
    statsTracker = new FeedReporter();
    // Each item's view type is its getLocalType(), which onCreateDefViewHolder then maps to a
    // holder class.
    setMultiTypeDelegate(new MultiTypeDelegate<PostEntity>() {
      @Override
      protected int getItemType(PostEntity entity) {
        return resolveType(entity);
      }

      protected int resolveType(PostEntity entity) {
        return entity.getLocalType();
      }
    });
    this.listType = type;
  }
  @Override
  protected void convert(BaseViewHolder helper, PostEntity item) {
    bindHolder(helper, item);
  }

  protected void bindHolder(
      BaseViewHolder holder, PostEntity entity) {
    // Branches are tested in this order and only the first match binds. The preload is keyed by
    // the holder's layout position and is stopped again in handleViewDetached.
    if (holder instanceof BasePostViewHolder) {
      ((BasePostViewHolder) holder).bind(entity,null);
      if (StarHaloApplication.getInstance().isDecoderEnabled()) {
        PreloadManager.getInstance().startPreload(holder.getLayoutPosition(), entity);
      }
    } else if (holder instanceof PostUploadViewHolder) {
      ((PostUploadViewHolder) holder).bind(entity.getUploadData());
    } else if (holder instanceof NotSupportPostViewHolder) {
      ((NotSupportPostViewHolder) holder).bind(entity,null);
    } else if (holder instanceof DeletePostViewHolder) {
      ((DeletePostViewHolder) holder).bindPost(entity);
    }
  }

  public void setItemClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onViewDetachedFromWindow(BaseViewHolder holder) {
    // Both overrides route to public handle methods, which call the superclass first.
    handleViewDetached(holder);
  }
  @Override
  public void onViewRecycled(BaseViewHolder holder) {
   handleViewRecycled(holder);
  }

  public void rebindCommentsAndCountsAt(int position) {
    // -1 is the no-current-video value, so nothing is refreshed. A holder is found only if a row
    // is laid out at that position.
    if (position == -1) return;
    RecyclerView.ViewHolder target = getRecyclerView().findViewHolderForLayoutPosition(position);
    if (target != null && target instanceof BasePostViewHolder) {
      BasePostViewHolder holder = (BasePostViewHolder) target;

      holder.bindHotComments();
      holder.bindCounts();
    }

  }

  public void stopCurrentVideo(){
    // The position moves to previousPosition and the complete view is shown only when the playing
    // holder is still laid out; currentPosition is cleared either way.
    VideoPlayerView holder = getPlayingView();
    if (holder != null){
      previousPosition=currentPosition;
      holder.showCompleteView();
    }
    currentPosition = -1;
  }

  private void removeEntity(PostEntity entity) {
    // indexOf uses equals, so the first equal entity is removed. An entity not in the list gives
    // -1, and nothing happens.
    int position = mData.indexOf(entity);
    if (position >= 0 && position < mData.size()) {
      remove(position);
    }
  }

  @Override
  protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolder vh;
    // Offline items get the delete layout, upload and history rows use their own factories, and
    // every other type falls through to supportForDefaultPost.
    if (viewType == PostEntity.LOCAL_TYPE_OFFLINE) {
      View itemView = getItemView(R.layout.post_item_delete_layout, parent);
      vh = new DeletePostViewHolder(itemView, listType, pageInfo.getStatKey(), deleteListener);
    } else {
      switch (viewType) {
        case PostEntity.LOCAL_TYPE_UPLOAD:
          vh = PostUploadViewHolder.create(mContext, parent, uploadKey, lifecycleOwner,uploadListener);
          break;
        case PostEntity.LOCAL_TYPE_HISTORY:
          vh = HistoryViewHolder.create(mContext, parent, clickListener);
          break;
        default:
          vh  = supportForDefaultPost(viewType, parent);
      }
    }

    return vh;
  }

  private BaseViewHolder supportForDefaultPost(int viewType, ViewGroup parent) {
    BaseViewHolder holder;
    // Video, image, moment, GIF and text types share VideoPostViewHolder. Any unlisted type gets
    // NotSupportPostViewHolder, so an unknown local type still gets a holder.
    switch (viewType) {
      case PostEntity.LOCAL_TYPE_DEFAULT:
        holder = new DefaultPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, listType);
         break;
      case PostEntity.LOCAL_TYPE_VIDEO:
      case PostEntity.LOCAL_TYPE_IMAGE:
      case PostEntity.LOCAL_TYPE_MOMENT:
      case PostEntity.LOCAL_TYPE_GIF:
      case PostEntity.LOCAL_TYPE_TEXT:
        holder = new VideoPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, listType);
        break;
      case PostEntity.LOCAL_TYPE_POLL:
        holder = new PollPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, listType);
        break;
      case PostEntity.LOCAL_TYPE_REPOST:
        holder = new RepostPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, listType);
        break;
      case PostEntity.LOCAL_TYPE_PHOTOS:
        holder = new PhotosPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, listType);
        break;
      case PostEntity.LOCAL_TYPE_ARTICLE:
        holder = new ArticlePostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, listType);
        break;
      default:
        holder = new NotSupportPostViewHolder(BasePostViewHolder.Companion.create(mContext, parent), this, listType);
    }
    return holder;
  }

  public void handleViewRecycled(BaseViewHolder holder) {
    super.onViewRecycled(holder);
    // Recycling the holder at the playing position stops the player and clears both indices, so
    // playback does not carry on for a view that is being reused.
    if (holder.getLayoutPosition() == currentPosition) resetPlayback();

  }
  public void handleViewDetached(BaseViewHolder holder) {
    super.onViewDetachedFromWindow(holder);

    // Stops the preload that bindHolder started for this entity.
    if (holder instanceof VideoPlayerView && StarHaloApplication.getInstance().isDecoderEnabled())
      PreloadManager.getInstance().stopPreload(((VideoPlayerView) holder).getEntity());
  }
  //note 根据位置 获取RV的ViewHolder
  @Override
  public VideoPlayerView getPlayingView() {
    // Returns null when nothing is playing, or when the playing row is not laid out or is not a
    // VideoPlayerView.
    if (currentPosition==-1) return null;
    return getPlayerViewAt(currentPosition);
  }

  @Override
  public VideoPlayerView getPlayerViewAt(int position) {
    // Returns null until the adapter is attached to a RecyclerView.
    if (getRecyclerView() ==null) return null;
    RecyclerView.ViewHolder target = getRecyclerView().findViewHolderForLayoutPosition(position);
    if (target == null || !(target instanceof VideoPlayerView)) return null;
    return (VideoPlayerView) target;
  }

  public PostContainer getPostHolderAt(int position) {
    if (getRecyclerView() ==null) return null;
    RecyclerView.ViewHolder target = getRecyclerView().findViewHolderForLayoutPosition(position);
    if (target == null || !(target instanceof VideoPlayerView)) return null;
    return (PostContainer) target;
  }
  public BaseContentEntity getCurrentEntity() {
      // Returns null whenever getPlayingView is null, even if the player is still active.
      VideoPlayerView holder = getPlayingView();
      if (holder != null){
        return holder.getEntity();
      }
      return null;
  }

  @Override
  public void setCurrentIndex(int position) {
    // Any new current index also clears previousPosition.
    currentPosition = position;
    previousPosition = -1;

  }

  @Override
  public int getCurrentIndex() {
    return currentPosition;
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
    return statsTracker;
  }

  @Override
  public FeedHost getFeedHost() {
    return this;
  }
  private void stopHolderAt(int position)  {
    // A missing holder is skipped. Only the holder's view is reset here; the player itself is not
    // stopped.
    VideoPlayerView playerView = getPlayerViewAt(position);
    if (playerView != null) {
      playerView.resetPlayer();
    }
  }
  @Override
  public boolean showsFollowingLabel() {
    // Always false, so this host never shows the label.
    return false;
  }

  @Override
  public void setKeepPlaying(boolean keepPlaying) {
    this.keepPlaying = keepPlaying;
  }

  com.kk.taurus.playerbase.event.OnPlayerEventListener playerEventListener = this::handlePlayerEvent;

  private void handlePlayerState(int eventCode, Bundle bundle) {
    VideoPlayerView postHolder;
    switch (eventCode) {
      // Receiver events from the covers: -251 resets playback, and -104 opens full screen,
      // possibly after the guide dialog.
      case -251:
        resetPlayback();
        break;
      case -104:
        postHolder = getPlayingView();
        if (!hasPlayer() || postHolder == null) return;

        // Goes straight to full screen when the guide is not due or the request was not a
        // click-rotate, dismissing any guide still open. Otherwise it shows a guide whose click
        // opens full screen with the holder captured now.
        if (!FullScreenGuide.shouldShowGuide(mContext) || !FullScreenGuide.isClickRotate(bundle)) {
          if (mobileDataDialog != null) {
            mobileDataDialog.dismiss();
            mobileDataDialog = null;
          }
          openFullScreen(bundle, postHolder);
        } else {
          mobileDataDialog = new FullScreenGuide(activity);
          mobileDataDialog.show((v) -> {
            openFullScreen(bundle, postHolder);
          });
        }
        break;
    }
  }

  private void handlePlayerEvent(int eventCode, Bundle bundle) {
    switch (eventCode) {
      // On completion, stopCurrentVideo keeps the position in previousPosition.
      case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
        stopCurrentVideo();
        break;
    }
  }

  @Override
  public boolean hasPlayer() {
    return videoPlayer != null;
  }

  @Override
  public PlayerController getPlayer() {
    // The first call fetches the player for this adapter's tag, turns off the top-controller and
    // danmaku flags in its group values and attaches the listeners. Later calls return the same
    // object until onDestroy clears the field.
    if (videoPlayer == null) {
      videoPlayer = PlayerCache.getInstance().getPlayer(getPlayerTag());
      com.kk.taurus.playerbase.receiver.IReceiverGroup group = videoPlayer.getReceiverGroup();
      group.getGroupValue().putObject("controller_top_enable", false);
      group.getGroupValue().putObject("need_danmaku", false);
      attachListeners();
    }

    return videoPlayer;
  }

  @Override
  public String getPlayerTag() {
    // The tag is this adapter's toString(). The same value goes to FullScreenVideoActivity and is
    // used by onDestroy to remove the player from PlayerCache, so it must not change during the
    // adapter's lifetime.
    return this.toString();
  }


  private void attachListeners() {
    if (!hasPlayer()) return;
    videoPlayer.addReceiverEventListener(playerStateListener);
    videoPlayer.addPlayerEventListener(playerEventListener);
  }

  private void detachListeners() {
    if (!hasPlayer()) return;
    videoPlayer.removeReceiverEventListener(playerStateListener);
    videoPlayer.removePlayerEventListener(playerEventListener);
  }

  private void openFullScreen(Bundle bundle, VideoPlayerView holder) {
    // Does nothing unless the player exists and is active. fullScreenPending is set before the
    // activity starts, so the onPause that follows leaves playback running.
    if (!hasPlayer() || !getPlayer().isActive())
      return;
    fullScreenPending = true;

    int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    // Orientation stays landscape when the bundle is null or lacks the key.
    if (bundle != null) orientation = bundle.getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    FullScreenVideoActivity.start(activity, orientation, getPlayerTag(), getCurrentEntity(), pageInfo.getStatKey());
    // The report uses the passed holder's entity and the rotate type read from the bundle.
    statsTracker.reportVideoListFullscreen(holder.getEntity(),pageInfo, FullScreenGuide.getRotateType(bundle));
  }

  private boolean shouldKeepPlaying() {
    return fullScreenPending || keepPlaying;
  }

  private void resumeAfterFullScreen() {
    // Restore runs 50 ms later through ExecutorHolder. The flag is cleared in every case, so a
    // second resume does nothing.
    if (hasPlayer() && fullScreenPending) {
      ExecutorHolder.postDelayed(this::restorePlayback, 50L);
    }
    fullScreenPending = false;
  }

  private void restorePlayback() {
    // Resets the group flags, puts this adapter's controllerCover back under "controller_cover"
    // and plays into the current holder's container with a null source. It returns early if the
    // playing row is not laid out.
    com.kk.taurus.playerbase.receiver.IReceiverGroup group = getPlayer().getReceiverGroup();
    group.getGroupValue().putObject("controller_top_enable", false);
    group.getGroupValue().putObject("need_danmaku", false);
    group.removeReceiver("controller_cover");
    group.addReceiver("controller_cover", controllerCover);
    final VideoPlayerView holder = getPlayingView();
    if (holder == null) return;
    videoPlayer.play(holder.getVideoContainer(), null);
  }

  private void releasePlayback() {
    // Example: after a video at row 3 completes, currentPosition is -1 and previousPosition is 3.
    // Release stops the player if it is active, resets holder 3 and clears both indices. When both
    // are -1 it returns before getPlayer can create a player.
    if (getCurrentIndex() == -1 && getPreviousIndex() == -1) {
      return;
    }
    if (getPlayer().isActive()) {
      getPlayer().stop();
    }

    int tempPosition = getCurrentIndex();
    tempPosition = tempPosition == -1 ? getPreviousIndex() : tempPosition;
    if (tempPosition != -1) stopHolderAt(tempPosition);
    setCurrentIndex(-1);
  }

  @Override
  public void playVideo(ViewGroup container, BaseContentEntity entity, int position) {
    // Release old one.
    releasePlayback();

    PlayerController controller = getPlayer();
    DataSource source = new DataSource(AppUtils.getVideoUrl(entity));
    source.setTitle(entity.getTitle());

    com.kk.taurus.playerbase.receiver.IReceiverGroup receiverGroup = controller.getReceiverGroup();
    // Every receiver is removed, so covers from the other play mode do not stay attached; each
    // play call installs its own set.
    receiverGroup.clearReceivers();
    if (loadingCover == null) {
      loadingCover = new LoadingCover(mContext);
    }
    if (progressCover == null) {
      progressCover = new AuthorInfoReceiver(mContext);
    }
    if (controllerCover == null) {
      controllerCover = new PlayerControlCover(mContext,pageInfo);
      controllerCover.setShowTitle(false);
    }
    if (analyzeCover == null) {
      analyzeCover = new VideoStatReceiver(mContext, pageInfo);
    }
    // Dark loading background with a 1000 ms delay; playLooping uses a light background and
    // 800 ms.
    progressCover.setActive(false);
    loadingCover.setDarkBackground(true);
    loadingCover.setDelayMs(1000L);
    receiverGroup.addReceiver("loading_cover", loadingCover);
    receiverGroup.addReceiver("controller_cover", controllerCover);
    receiverGroup.addReceiver("analyze_key", analyzeCover);
    receiverGroup.addReceiver("progress_key", progressCover);

    com.kk.taurus.playerbase.receiver.IReceiverGroup group = getPlayer().getReceiverGroup();
    group.getGroupValue().putObject("controller_top_enable", false);
    group.getGroupValue().putObject("need_danmaku", false);
    // 传递视频实体
    receiverGroup.getGroupValue().putObject("video_entity", entity);
    // The index is recorded only after play is called, and setCurrentIndex also clears
    // previousPosition.
    controller.play(container, source);
    setCurrentIndex(position);
  }

  @Override
  public void playLooping(ViewGroup container, BaseContentEntity entity, int position) {
    // Release old one.
    releasePlayback();

    PlayerController controller = getPlayer();
    DataSource source = new DataSource(AppUtils.getVideoUrl(entity));
    source.setTitle(entity.getTitle());
    // Looping is requested through the source's extra map, with key isLoop and value "1". Apart
    // from that, this mode differs only in its covers: a light loading background with an 800 ms
    // delay, a GIF control cover with the more button hidden, and no author-info receiver.
    HashMap<String, String> extra = new HashMap<>();
    extra.put("isLoop", "1");
    source.setExtra(extra);

    com.kk.taurus.playerbase.receiver.IReceiverGroup receiverGroup = controller.getReceiverGroup();
    receiverGroup.clearReceivers();
    if (loadingCover == null) {
      loadingCover = new LoadingCover(mContext);
    }
    if (noTopControllerCover == null) {
      noTopControllerCover = new GifControlCover(mContext,pageInfo);
      noTopControllerCover.setMoreVisible(false);
    }
    if (danmakuAnalyzeCover == null) {
      danmakuAnalyzeCover = new PlayDurationReporter(mContext,pageInfo);
    }

    loadingCover.setDarkBackground(false);
    loadingCover.setDelayMs(800L);
    receiverGroup.addReceiver("loading_cover", loadingCover);
    receiverGroup.addReceiver("controller_cover", noTopControllerCover);
    receiverGroup.addReceiver("analyze_key", danmakuAnalyzeCover);
    // 传递视频实体
    receiverGroup.getGroupValue().putObject("video_entity", entity);

    controller.play(container, source);
    setCurrentIndex(position);
  }

  @Override
  public void resetPlayback() {
   // Returning early when there is no player stops getPlayer from creating one.
   if (!hasPlayer()) return;
   if (getPlayer().isActive()) {
     getPlayer().stop();
   }

   stopHolderAt(currentPosition);
   currentPosition = -1;
   previousPosition = -1;
  }

  /** 生命周期事件 */
  public void onPause() {
    // Playback keeps running during a full-screen hand-off or while keepPlaying is set.
    if (hasPlayer() && getPlayer().isPlaying() && !shouldKeepPlaying()) {
      getPlayer().pause();
    }

    // Below KitKat, pausing also fully resets playback.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      if (hasPlayer()) {
        resetPlayback();
      }
    }
  }

  public void onResume() {
    // The restore is queued before keepPlaying is cleared, and then the playing row's hot comments
    // and counts are bound again.
    resumeAfterFullScreen();
    setKeepPlaying(false);
    if (getCurrentIndex() != -1) {
      rebindCommentsAndCountsAt(getCurrentIndex());
    }
  }

  public void onDestroy() {
    // Listeners are detached before the player leaves the cache and the field is cleared. Any
    // exception is caught and dropped, and the remaining steps in the block are then skipped.
    try {
      detachListeners();
      PlayerCache.getInstance().removePlayer(getPlayerTag());
      videoPlayer = null;
    } catch (Exception err) {
    }

  }

}
