/*
 * Shows one video or GIF with related recommendations and a paged comment list. The video comes
 * either from an entity in the launch bundle or, for id-only launches, from the detail presenter.
 * onCreate reads the bundle, builds the presenters, binds views, sizes the player header and
 * arranges the enter transition. When the transition ends, or on the next frame when there is
 * none, it requests similar videos and starts playback through a player taken from PlayerCache by
 * key. Scrolling shrinks the header and fills exposure sets that are reported in onDestroy.
 * Completion swaps the player for an end panel, and comment counts and follow state are kept in
 * step by mutating and posting the shared VideoEntity.
 */
package com.lanreza.starhalo.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.feature.comment.logic.CommentLoaderContract;
import com.ixnobex.feature.comment.logic.CommentPagingLoader;
import com.ixnobex.feature.comment.publish.OnCommentDeleteListener;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;
import com.ixnobex.feature.comment.publish.SimpleCommentDialog;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.view.ListDataView;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.feedad.AdLoaderHelper;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.helper.ShareHelper;
import com.lanreza.starhalo.player.AuthorInfoReceiver;
import com.lanreza.starhalo.player.PlayerController;
import com.lanreza.starhalo.player.PlayerControlCover;
import com.lanreza.starhalo.player.GifControlCover;
import com.lanreza.starhalo.player.LoadingCover;
import com.lanreza.starhalo.player.PlayDurationReporter;
import com.lanreza.starhalo.player.VideoStatReceiver;
import com.lanreza.starhalo.ui.FullScreenVideoActivity;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.detail.adapter.VideoDetailUnionAdapter;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.FeedHost;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.FullScreenGuide;
import com.lanreza.starhalo.ui.home.PlayerCache;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;
import com.lanreza.starhalo.ui.image.ScrollRecordHelper;
import com.lanreza.starhalo.ui.user.FollowHelper;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.DownloadProgressView;
import com.lanreza.starhalo.ui.widget.HorizontalLoadMoreView2;
import com.lanreza.starhalo.ui.widget.LightOperaHoriView;
import com.lanreza.starhalo.ui.widget.swipeback.SwipeBackHelper;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

import io.github.prototypez.appjoint.AppJoint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for the detail presenter, the comment loader and the similar-list presenter,
 * and as the FeedHost whose hasPlayer/getPlayer/getPlayerKey are used by the player covers and
 * receivers created in getPlayer.
 */
public class VideoDetailActivity extends BaseActivity
    implements View.OnClickListener, ListDataView<CommentEntity>, VideoDetailContract.PostDetailView<VideoEntity>, FeedListContract.FeedListView, FeedHost {
  private static final String EXTRA_VIDEO_ITEM_ID = "videoItemId";
  private static final String EXTRA_VIDEO_ENTITY = "video_entity";
  /**
   * Decides both the referer suffix returned by getRefererSuffix and the flag passed to
   * finishOrBack on back or the back button.
   */
  private static final String IS_FROM_RECOMMENDED = "isFromRecommended";
  /**
   * 是否直接进入这个页面就评论页
   */
  private static final String EXTRA_IS_TO_COMMENT = "isToComment";
  private static final String EXTRA_CICD_EXT = "cidExt";

  /**
   * Set true by start, and by startWithTransition when no shared view is given. When true, no
   * enter transition is postponed and the post-transition setup runs on the next frame.
   */
  private static final String EXTRA_NO_COMMENT_ANIM = "noAnimShareView";
  private static final String EXTRA_IS_GIF = "isGif";
  /**
   * Key of the cached player to use. When it differs from this activity's own getKey(), the player
   * belongs to the caller: it keeps playing right away and is not removed from PlayerCache on
   * destroy.
   */
  public static final String EXTRA_PLAY_KEY = "playerKey";

  /**
   * The transition name "videoLayout" must match the one setupEnterTransition gives videoWrapper,
   * or the shared element has nothing to land on. Passing the whole entity lets the page lay out
   * at once without a network load.
   */
  public static void startWithTransition(Activity activity, VideoEntity entity, String referer,
                                         boolean isRecommended, boolean isToComment, View shareView, String playKey) {
    Intent intent = new Intent(activity, VideoDetailActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable(EXTRA_VIDEO_ENTITY, entity);
    bundle.putBoolean(IS_FROM_RECOMMENDED, isRecommended);
    bundle.putBoolean(EXTRA_IS_TO_COMMENT, isToComment);
    bundle.putString(EXTRA_PLAY_KEY, playKey);
    intent.putExtra("bundle", bundle);
    setPrePageReferer(intent, referer);
    if (shareView != null) {
      intent.putExtra(EXTRA_NO_COMMENT_ANIM, false);
      ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shareView, "videoLayout");
      ActivityCompat.startActivity(activity, intent, options.toBundle());
    } else {
      intent.putExtra(EXTRA_NO_COMMENT_ANIM, true);
      activity.startActivity(intent);
    }
    AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).refreshAd(5);
  }

  /**
   * Id-only launch: the entity is fetched later by the detail presenter, so the caller must supply
   * the GIF flag, which picks scale type, icons and the similar-list mode before the entity
   * exists. The shared-element animation is always off on this path.
   */
  public static void start(Context context, String id, String referer, boolean isFromRCM, boolean isToComment, String cidExt, boolean isGIF) {
    Intent intent = new Intent(context, VideoDetailActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_VIDEO_ITEM_ID, id);
    bundle.putBoolean(IS_FROM_RECOMMENDED, isFromRCM);
    bundle.putBoolean(EXTRA_IS_TO_COMMENT, isToComment);
    bundle.putString(EXTRA_CICD_EXT, cidExt);
    bundle.putBoolean(EXTRA_IS_GIF, isGIF);
    intent.putExtra("bundle", bundle);
    setPrePageReferer(intent, referer);
    intent.putExtra(EXTRA_NO_COMMENT_ANIM, true);
    context.startActivity(intent);
    AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).refreshAd(5);
  }

  /**
   * Null until loaded on id-only launches; most handlers return early while it is null.
   */
  private VideoEntity videoEntity;  // state
  private String videoItemId;   // arguments
  private boolean isGif;
  private boolean isFromRecommended;
  private boolean isToComment;
  private String cidExt;
  private boolean noAnimShareView;
  private String playerKey;

  private FrameLayout videoWrapper, videoContainer;
  private RecyclerView recyclerView;
  private View commentLoadView, inputLayout;
  private ImageView coverImage, playButton;
  private TextView infoText, viewCountText, barrageText;
  private ImageView backButton;
  private LinearLayoutManager layoutManager;
  private VideoDetailUnionAdapter adapter;
  /**
   * dataLoaded and commentsLoaded must both be true before tryShowCommentsSection jumps to
   * comments. completeShown stops the end panel from being inflated twice. sharedTransitionDone
   * lets the postponed transition be started once among the two image callbacks and the 400 ms
   * fallback.
   */
  private boolean dataLoaded, commentsLoaded, completeShown, sharedTransitionDone;
  private View completeView;
  private View followView;
  private DownloadProgressView downloadProgressView;

  /**
   * Set when playback completes and cleared by playVideo; onResume uses it to drop the player
   * reference so the next getPlayer fetches and reconfigures it again.
   */
  private boolean needsReload = false;

  /**
   * videoHeight is the header's full height and maxScrollOffset how far scrolling may shrink it,
   * down to the 16:9 height of the screen width.
   */
  private int videoHeight;
  private int maxScrollOffset;

  //底部推荐列表的曝光记录
  private GridScrollShowRecordHelper scrollRecordHelper;

  //展示阅读的记录滚动位置
  private ScrollRecordHelper imageScrollHelper;

  //底部曝光
  private HashSet<BaseContentEntity> exposedVideos = new HashSet<>();

  //展示阅读
  private HashSet<BaseContentEntity> exposedContents = new HashSet<>();
  private VideoDetailContract.PostDetailPresenter detailPresenter;
  /**
   * Loads the similar-video list shown under the video; the mode argument differs between GIFs and
   * videos.
   */
  private FeedListContract.Presenter playRecorder;
  private ShareAnimationController.ActionPresenter trackHelper;
  private CommentLoaderContract.MoreLoaderContract commentPresenter;
  private PlayerController player;
  private PlayerControlCover controllerCover;


  /**
   * Order matters: parseIntentArgs creates trackHelper and the presenters that bindViews hands to
   * the adapter and scroll listener, and setupVideoLayout needs the views and the adapter already
   * bound.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_detail);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      swipeBackHelper = new SwipeBackHelper(this);
      swipeBackHelper.setBackgroundColor(getResources().getColor(R.color.bg_app));
    }
    parseIntentArgs();

    bindViews();

    setupVideoLayout();
    setupEnterTransition();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FollowEvent event) {
    // Applies a follow change made elsewhere to this page's author when the uids match, then
    // refreshes the adapter and may hide the end-panel follow button.
    if (event == null || videoEntity == null || videoEntity.getAuthor() == null) {
      return;
    }
    if (FormatUtils.isEqual(event.uid, videoEntity.getAuthor().getUid())) {
      videoEntity.getAuthor().setIs_following(event.type);
      videoEntity.getAuthor().setFollowers(event.action);
      adapter.setCurrentVideo(videoEntity);
      updateFollowState(videoEntity.getAuthor());
    }
  }

  /**
   * Created only on KitKat and newer. Every touch is fed to it before normal dispatch so the
   * swipe-back gesture sees the whole stream, including touches later consumed by children.
   */
  SwipeBackHelper swipeBackHelper;
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (swipeBackHelper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      swipeBackHelper.onDispatchTouchEvent(ev);
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (swipeBackHelper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      swipeBackHelper.onTouchEvent(event);
    }
    return super.onTouchEvent(event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebinding on every resume picks up counts changed on other screens, such as comments added
    // in full screen.
    bindVideoInfo();
    restorePlayerState();
    // After completion the player reference is dropped so the next getPlayer re-fetches and
    // reconfigures it. showCompletePanel returns at once here when the panel is still shown.
    if (needsReload) {
      player = null;
      showCompletePanel();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Leaving for full screen keeps playback running, since the same cached player is shown by the
    // full-screen activity.
    if (hasPlayer() && getPlayer().isPlaying() && !fromFullScreen) {
      player.pause();
    }
  }

  private boolean fromFullScreen;

  @Override
  protected void onDestroy() {
    // Listeners come off before stop, so stopping triggers none of this page's handlers, such as
    // the completion panel.
    unregisterPlayerListeners();
    if (hasPlayer()) {
      player.stop();
    }
    // Only this page's own player is evicted from the cache; a player handed in by the caller
    // stays cached for it.
    if (!isPlayerKeyChanged()) {
      PlayerCache.getInstance().removePlayer(playerKey);
      player = null;
    }
    // Exposure and comment-view reports are sent only if an entity was ever available.
    if (videoEntity != null) {
      new FeedReporter().reportVideoListShow(exposedVideos, statsProvider);
      new FeedReporter().reportVideoListShowAll(exposedContents, statsProvider);
      new FeedReporter().reportCommentsShow(getReferer(), videoItemId, adapter.getCommentCount());
    }
    super.onDestroy();
  }

  /**
   * True when the launch bundle carried a player key other than this activity's own key.
   */
  private boolean isPlayerKeyChanged() {
    return !FormatUtils.isEqual(getKey(), playerKey);
  }

  private void parseIntentArgs() {
    // Both starters always put this bundle, so it is read without a null check.
    Bundle bundle = getIntent().getBundleExtra("bundle");
    videoEntity = bundle.getParcelable(EXTRA_VIDEO_ENTITY);
    videoItemId = bundle.getString(EXTRA_VIDEO_ITEM_ID);
    // An entity in the bundle overrides any passed id and decides the GIF flag itself; id-only
    // launches rely on the flag from start.
    if (videoEntity != null) {
      videoItemId = videoEntity.getItem_id();
      isGif = VideoEntity.isGifType(videoEntity);
    } else {
      isGif = bundle.getBoolean(EXTRA_IS_GIF, false);
    }
    isFromRecommended = bundle.getBoolean(IS_FROM_RECOMMENDED, false);
    isToComment = bundle.getBoolean(EXTRA_IS_TO_COMMENT, false);
    cidExt = bundle.getString(EXTRA_CICD_EXT);
    noAnimShareView = getIntent().getBooleanExtra(EXTRA_NO_COMMENT_ANIM, false);
    // Bundle.getString with a default returns getKey() when the key is absent or maps to null, for
    // example when openRelatedVideo passes a null key.
    playerKey = bundle.getString(EXTRA_PLAY_KEY, getKey());
    detailPresenter = new VideoDetailPresenter(this);
    // The comment loader gets the author uid only when the entity came with the intent; otherwise
    // null.
    commentPresenter = new CommentPagingLoader(this, videoItemId, videoEntity != null && videoEntity.getAuthor() != null ? videoEntity.getAuthor().getUid() : null, cidExt, null);
    playRecorder = new FeedListPresenter(this, isGif ? 3 : 0, false);
    trackHelper = new ContentActionPresenter(this, "detail");
  }

  private void bindViews() {
    recyclerView = findViewById(com.ixnobex.login.R.id.recyclerView);
    videoWrapper = findViewById(R.id.flVideoWrapper);
    coverImage = findViewById(R.id.imageView);
    playButton = findViewById(R.id.iv_play);
    infoText = findViewById(R.id.tv_info);
    viewCountText = findViewById(R.id.tv_view_count);
    videoContainer = findViewById(R.id.fl_video_container);
    barrageText = findViewById(R.id.tv_barrage);
    backButton = findViewById(R.id.back);
    inputLayout = findViewById(R.id.input_layout);
    commentLoadView = findViewById(R.id.flCommentLoad);
    playButton.setOnClickListener(this);
    inputLayout.setOnClickListener(this);
    findViewById(R.id.fl_barrage).setOnClickListener(this);

    // The layout manager is kept for visibility checks and scrolls in isLastItemVisible,
    // scrollToPosition and the exposure helpers.
    recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
    adapter = new VideoDetailUnionAdapter(this, trackHelper, statsProvider, new FeedReporter(),
        (OnCommentSendListener) comment -> {
          onCommentAdded(comment);
        }, commentDeleteListener);
    adapter.setLoadMoreView(new HorizontalLoadMoreView2());
    adapter.setOnLoadMoreListener(() -> {
      loadMoreComments();
    }, recyclerView);
    // Load-more stays off until showListPage receives the first page.
    adapter.setEnableLoadMore(false);
    recyclerView.setAdapter(adapter);

    adapter.setRecoClickListener((view, item) -> {
      onVideoItemClick(view, item);
    });
    backButton.setOnClickListener(this);
    // Each scroll resizes the header from the adapter's info offset. The first time a row at or
    // past the comment title shows, the comment loader is started with setLoading(true); later
    // pages come from loadMoreComments with false.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      private boolean loadingStarted;

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (maxScrollOffset > 0) {
          applyScrollOffset(adapter.getInfoOffset());
        }
        if (!loadingStarted && isLastItemVisible()) {
          commentPresenter.setLoading(true);
          loadingStarted = true;
        }
      }
    });
    // Two exposure helpers turn visible position ranges into records: grid ranges fill
    // exposedVideos and image ranges fill exposedContents, both via recordExposure.
    scrollRecordHelper = new GridScrollShowRecordHelper((from, to) -> {
      recordGridRange(from, to);
    }, layoutManager);
    recyclerView.addOnScrollListener(scrollRecordHelper);
    imageScrollHelper = new ScrollRecordHelper((from, to)-> {
      recordImageRange(from, to);
    }, layoutManager);
    recyclerView.addOnScrollListener(imageScrollHelper);
    // Observed with this activity as lifecycle owner, so events stop arriving once it is
    // destroyed.
    LiveEventBus.get().with("key_comment_event", CommentEvent.class).observe(this, event->{
     onCommentEvent(event);
    });
  }

  /**
   * Bumps the local count, shows it and posts the mutated entity on EventBus so subscribers
   * holding the same item see the new count.
   */
  private void onCommentAdded(CommentEntity entity) {
    if (videoEntity != null) {
      videoEntity.setComment(videoEntity.getComment() + 1);
      if (barrageText != null) barrageText.setText(FormatUtils.formatCount(videoEntity.getComment()));
      EventBus.getDefault().post(videoEntity);
    }
  }

  private void loadMoreComments() {
    commentPresenter.setLoading(false);
  }

  private void onVideoItemClick(View view, VideoEntity item) {
    openRelatedVideo(view, item);
  }

  private void recordGridRange(int from, int to) {
    recordExposure(from, to, false);
  }

  private void recordImageRange(int from, int to) {
    recordExposure(from, to, true);
  }

  private void onCommentEvent(CommentEvent event) {
    if (event == null) {
      return;
    }
    // A user in the comments was clicked
    if (event.type == CommentEvent.TYPE_JUMP_USER && videoEntity != null && FormatUtils.isEqual(event.vid, videoEntity.getItem_id())) {
      UserProfileFragment.open(this, event.userEntity, getReferer());
    }
  }

  /**
   * Opens a new detail page for the tapped item with a null player key, so that page uses its own
   * key and player. This page stops its player, clears the container and finishes after one
   * second, which leaves the new page's shared transition time to start from the still-present
   * view.
   */
  private void openRelatedVideo(View view, VideoEntity videoEntity) {
    startWithTransition(this, videoEntity, getReferer(), true, false, view, null);
    new FeedReporter().reportVideoListClick(videoEntity, true, statsProvider);
    new FeedReporter().reportListClickDetail(videoEntity, statsProvider);

    trackHelper.onContentClick(videoEntity);
    getPlayer().stop();
    videoContainer.removeAllViews();
    ExecutorHolder.BackgroundExecutor.postDelayed(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    }, 1000);
  }


  /**
   * The header shrinks by the adapter's scroll offset, capped at maxScrollOffset, and layout is
   * requested only when the height changes. Example: videoHeight 1080 and maxScrollOffset 473 with
   * offset 600 caps to 473, giving a height of 607.
   */
  private void applyScrollOffset(float offset) {
    if (offset > maxScrollOffset) offset = maxScrollOffset;
    int newHeight = (int) (videoHeight - offset);
    if (videoWrapper.getLayoutParams().height != newHeight) {
      videoWrapper.getLayoutParams().height = newHeight;
      videoWrapper.requestLayout();
    }
  }

  private void setupVideoLayout() {
    // Runs again from onVideoLoaded once an id-only launch has its entity.
    if (videoEntity == null) {
      return;
    }

    coverImage.setScaleType(isGif ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
    playButton.setImageResource(isGif ? R.drawable.comment_icon_gif : R.drawable.icon_list_play);

    findViewById(R.id.vShadow).setVisibility(isGif ? View.GONE : View.VISIBLE);
    // Height follows the video aspect at full screen width and is capped at a square. Example on a
    // 1080 px screen: 720x1280 gives 1920, capped to 1080; 1280x720 gives 607. Float division
    // means width 0 yields infinity, which casts to Integer.MAX_VALUE and is then capped, and 0/0
    // yields NaN, which casts to 0.
    videoHeight = (int) (ScreenUtil.getScreenWidth(this) * ((float) videoEntity.getHeight() / videoEntity.getWidth()));
    videoHeight = videoHeight > ScreenUtil.getScreenWidth(this) ? ScreenUtil.getScreenWidth(this) : videoHeight;
    final int minHeight = (int) (ScreenUtil.getScreenWidth(this) * (9f / 16f));
    // Zero height or 0/0 lands here and falls back to 16:9.
    if (videoHeight <= 0) {
      videoHeight = minHeight;
    }

    // Allowance is the excess over 16:9: 1080 - 607 = 473 for a square video. A 16:9 video gives
    // 0, and a wider 2:1 video gives 540 - 607, clamped to 0; either way onScrolled never resizes.
    maxScrollOffset = videoHeight - minHeight;
    if (maxScrollOffset < 0) {
      maxScrollOffset = 0;
    }
    videoWrapper.getLayoutParams().height = videoHeight;
    videoWrapper.requestLayout();

    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
    // Top margin equals the fully shrunk header height, so the list begins under the header at its
    // smallest.
    lp.topMargin = videoHeight - maxScrollOffset;

    adapter.setInfoOffset(maxScrollOffset);

    if (isToComment) {
      // Posted so the parent is measured before scrollToComments sizes the loading cover from its
      // height.
      recyclerView.post(() -> scrollToComments());
    }

    // A global flag chooses full-color ARGB_8888 decoding or the smaller RGB_565.
    RequestOptions options = RequestOptions.noTransformation();
    if (CommonFlags.flagTwo) {
      options = options.format(DecodeFormat.PREFER_ARGB_8888);
    } else {
      options = options.format(DecodeFormat.PREFER_RGB_565);
    }
    // Whether the cover loads or fails, the postponed enter transition is started once. Returning
    // false lets Glide set the image or error state as usual.
    ImageLoaderHolder.getInstance().getLoader().display(
        this,
        coverImage, videoEntity.getImg_big(), null, options,
        new RequestListener() {
          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
              if (!noAnimShareView && !sharedTransitionDone) {
                  ActivityCompat.startPostponedEnterTransition(VideoDetailActivity.this);
                  sharedTransitionDone = true;
              }
              return false;
          }

          @Override
          public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
              if (!noAnimShareView && !sharedTransitionDone) {
                  ActivityCompat.startPostponedEnterTransition(VideoDetailActivity.this);
                  sharedTransitionDone = true;
              }
              return false;
          }
        });

    // Fallback for a slow image: after 400 ms the transition is started anyway, so the screen does
    // not stay postponed waiting on the load.
    if (!noAnimShareView) {
        coverImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sharedTransitionDone) {
                    ActivityCompat.startPostponedEnterTransition(VideoDetailActivity.this);
                    sharedTransitionDone = true;
                }
            }
        }, 400);
    }
  }

  private void scrollToComments() {
    // The loading cover fills the parent below the fully shrunk header: with a parent height of
    // 2000 and videoHeight - maxScrollOffset = 607 it is 1393 tall.
    commentLoadView.getLayoutParams().height = ((ViewGroup) recyclerView.getParent()).getMeasuredHeight() - videoHeight + maxScrollOffset;
    commentLoadView.setVisibility(View.VISIBLE);

    scrollToFirstComment(false);

    // Exposure recording pauses while jumping, so rows passed over are not counted;
    // tryShowCommentsSection turns it back on.
    scrollRecordHelper.setEnabled(false);
    imageScrollHelper.setEnabled(false);
  }

  private void bindVideoInfo() {
    if (videoEntity == null) {
      return;
    }
    adapter.setCurrentVideo(videoEntity);
    String text = FormatUtils.formatCount(videoEntity.getView());
    // When a global flag is set and an id exists, the item id is appended to the view count text.
    if (CommonFlags.flagOne && !TextUtils.isEmpty(videoEntity.getItem_id())) {
      text += String.format("    id{%s}", videoEntity.getItem_id());
    }
    viewCountText.setText(text);

    String infoText = String.format("%s, %s", FormatUtils.formatFileSize(videoEntity.getFsize()),
        FormatUtils.formatDuration(videoEntity.getDuration()));
    this.infoText.setText(infoText);
    barrageText.setText(FormatUtils.formatCount(videoEntity.getComment()));
  }

  private void setupEnterTransition() {
    // Must match the name used by makeSceneTransitionAnimation in startWithTransition.
    ViewCompat.setTransitionName(videoWrapper, "videoLayout");
    // Without a shared-element transition, on old API levels or when flagged, the post-transition
    // work runs on the next frame. Otherwise it waits for the transition's end or cancel, and each
    // listener removes itself so the work runs once.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || noAnimShareView) {
      coverImage.post(() -> onEnterTransitionReady());
    } else {
      getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
          transition.removeListener(this);
          onTransitionDone();
        }

        @Override
        public void onTransitionCancel(Transition transition) {
          transition.removeListener(this);
          onTransitionDone();
        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
      });
    }
    if (!noAnimShareView) {
      // Released by the cover image callbacks or the 400 ms fallback in setupVideoLayout.
      ActivityCompat.postponeEnterTransition(this);
    }
    // A caller-supplied player is attached at once instead of after the transition, so playback
    // continues without a gap, and the shade overlay is scheduled.
    if (isPlayerKeyChanged()) {
      playVideo();
      scheduleShadeOverlay();
    }
  }

  private void onEnterTransitionReady() {
    onTransitionDone();
  }

  private void onTransitionDone() {
    // An id-only launch loads the entity now and shows a loading dialog that onVideoLoaded hides.
    if (videoEntity == null) {
      detailPresenter.loadVideo(videoItemId);
      showLoadingDialog();
    }

    // The route is empty when the entity is not known yet; the similar list is not requested again
    // after the entity loads.
    playRecorder.loadSimilar(videoItemId, videoEntity == null ? "" : videoEntity.getRoute(), 0);

    // Own player only: the simulated tap goes through onClick, which skips playVideo while the
    // entity is null; onVideoLoaded taps again later.
    if (!isPlayerKeyChanged()) {
      playButton.performClick();  // Play video
    }
  }

  private boolean isLastItemVisible() {
    // True once any row at or past the comment title index is visible, not only the final row.
    int position = layoutManager.findLastVisibleItemPosition();
    return position != RecyclerView.NO_POSITION && position >= adapter.getCommentTitleIndex();
  }

  private void scrollToFirstComment(boolean smooth) {
    scrollToPosition(adapter.getCommentTitleIndex(), smooth);
  }

  private void scrollToTop(boolean smooth) {
    scrollToPosition(0, smooth);
  }

  /**
   * ---------------------------------------------------参数-------------------------------------------------------
   */
  private StatKeyProvider statsProvider = new StatKeyProvider() {
    // Stats keys for reports sent from this page: empty tab ids and the activity's referer.
    @Override
    public String getTabId() {
      return "";
    }

    @Override
    public String getSubTabId() {
      return "";
    }

    @Override
    public String getReferer() {
      return VideoDetailActivity.this.getReferer();
    }
  };

  /**
   * ----------------------------------------------------播放器---------------------------------------------------
   */
  @Override
  public boolean hasPlayer() {
    // Does not fetch; getPlayer lazily takes the player from the cache.
    return player != null;
  }

  @Override
  public PlayerController getPlayer() {
    // On first use, or after onResume cleared the reference, takes the player for playerKey from
    // PlayerCache and fits its receiver group to this page. Receivers already present under a key
    // are reused, except the video controller cover. Listeners are registered on each fetch.
    if (player == null) {
      player = PlayerCache.getInstance().getPlayer(playerKey);
      IReceiverGroup receiverGroup = player.getReceiverGroup();
      if (receiverGroup.getReceiver("loading_cover") == null) {
        receiverGroup.addReceiver("loading_cover", new LoadingCover(this));
      }
      if (isGif) {
        // GIF mode reuses an existing controller cover, hides its "more" control and adds a
        // play-duration reporter if none is present.
        GifControlCover controlCover = (GifControlCover) receiverGroup.getReceiver("controller_cover");
        if (controlCover == null) {
          controlCover = new GifControlCover(this, statsProvider);
          receiverGroup.addReceiver("controller_cover", controlCover);
        }
        controlCover.setMoreVisible(false);
        if (receiverGroup.getReceiver("analyze_key") == null) {
          receiverGroup.addReceiver("analyze_key", new PlayDurationReporter(this, statsProvider));
        }
      } else {
        // Video mode always installs a fresh controller cover without title and keeps it in
        // controllerCover so restorePlayerState can reinstall it after full screen.
        if (receiverGroup.getReceiver("controller_cover") != null) {
          receiverGroup.removeReceiver("controller_cover");
        }
        controllerCover = new PlayerControlCover(this, statsProvider);
        controllerCover.setShowTitle(false);
        receiverGroup.addReceiver("controller_cover", controllerCover);
        if (receiverGroup.getReceiver("analyze_key") == null) {
          receiverGroup.addReceiver("analyze_key", new VideoStatReceiver(this, statsProvider));
        }
        // Top controls and danmaku are turned off through shared group values that the receivers
        // read.
        receiverGroup.getGroupValue().putObject("controller_top_enable",false);
        receiverGroup.getGroupValue().putObject("need_danmaku", false);
        if (receiverGroup.getReceiver("progress_key") == null) {
          receiverGroup.addReceiver("progress_key", new AuthorInfoReceiver(this));
        }
      }
      registerPlayerListeners();
    }
    return player;
  }

  @Override
  public String getPlayerKey() {
    return playerKey;
  }

  private void enterFullScreen(Bundle bundle) {
    // Only a player that exists and is playing goes full screen.
    if (!hasPlayer()) {
      return;
    }
    if (!getPlayer().isPlaying()) {
      return;
    }
    int screenDir = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    if (bundle != null) {
      // Orientation defaults to landscape when the event carries no bundle.
      screenDir = bundle.getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    // Makes onPause keep playing and onResume reattach the player when the user returns.
    fromFullScreen = true;
    FullScreenVideoActivity.start(this, screenDir, playerKey, videoEntity, getReferer());
    new FeedReporter().reportVideoListFullscreen(videoEntity, statsProvider, FullScreenGuide.getRotateType(bundle));
  }

  /**
   * Ensures the overlay is scheduled at most once per page; GIFs get none.
   */
  boolean shadeAdded;
  private void scheduleShadeOverlay() {
    if (shadeAdded || isGif) {
      return;
    }
    // The flag is set before the delayed add runs, so the second call from the prepared event
    // schedules nothing.
    ExecutorHolder.BackgroundExecutor.postDelayed(() -> addShadeOverlay(), 200);
    shadeAdded = true;
  }

  private void addShadeOverlay() {
    View shadeView = new View(this);
    shadeView.setBackgroundColor(Color.parseColor("#BB000000"));
    // Inserted at child index 1 so it sits above the wrapper's first child and below any later
    // ones.
    videoWrapper.addView(shadeView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  private void registerPlayerListeners() {
    if (hasPlayer()) {
      player.addOnReceiverEventListener(receiverListener);
      player.addOnPlayerEventListener(playerListener);
    }
  }

  private void unregisterPlayerListeners() {
    if (hasPlayer()) {
      player.removeOnReceiverEventListener(receiverListener);
      player.removeOnPlayerEventListener(playerListener);
    }
  }

  private void restorePlayerState() {
    // Only after returning from full screen with playback still running and not completed: top
    // controls are disabled again, this page's controller cover is reinstalled and the player is
    // reattached to the container.
    if (hasPlayer() && getPlayer().isPlaying() && !needsReload && fromFullScreen) {
      IReceiverGroup receiverGroup = getPlayer().getReceiverGroup();
      receiverGroup.getGroupValue().putObject("controller_top_enable", false);
      receiverGroup.removeReceiver("controller_cover");
      receiverGroup.addReceiver("controller_cover", controllerCover);
      // Attached on a later message-loop turn through the list's post.
      recyclerView.post(this::attachPlayer);
    }
    // Cleared on every resume so a plain pause and resume is not treated as a full-screen return.
    fromFullScreen = false;
  }

  private void attachPlayer() {
    player.attach(videoContainer, null);
  }

  /**
   * On an error the player view is removed and the play button and labels come back so play can be
   * tapped again. On a full-screen request the one-time guide is shown when it applies and full
   * screen starts from its callback; otherwise any open guide is dismissed and full screen starts
   * at once.
   */
  OnReceiverEventListener receiverListener = new OnReceiverEventListener() {
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
      switch (eventCode) {
        case -251: // error shown
          videoContainer.removeAllViews();
          setControlsVisible(true);
          break;
        case -104: // full screen toggle requested
          if (FullScreenGuide.shouldShowGuide(VideoDetailActivity.this) && FullScreenGuide.isClickRotate(bundle)) {
            fullScreenGuide = new FullScreenGuide(VideoDetailActivity.this);
            fullScreenGuide.show((view) -> {
              enterFullScreen(bundle);
            });
          } else {
            if (fullScreenGuide != null) {
              fullScreenGuide.dismiss();
              fullScreenGuide = null;
            }
            enterFullScreen(bundle);
          }
          break;
      }
    }
  };

  private FullScreenGuide fullScreenGuide;

  OnPlayerEventListener playerListener = new OnPlayerEventListener() {
    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
      switch (eventCode) {
        case OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED:
          // Preparing schedules the shade overlay; for a handed-over player it was already
          // scheduled, and the flag makes this a no-op.
          scheduleShadeOverlay();
          break;
        // Resetting the saved position to 0 makes a replay start from the beginning rather than
        // resume near the end.
        case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE: // playback finished
          videoContainer.removeAllViews();
          needsReload = true;
          videoEntity.setVideoPosition(0);
          showCompletePanel();
          break;
        default:
      }
    }
  };

  /**
   * ----------------------------------------------------评论---------------------------------------------------
   */
  private OnCommentSendListener commentSendListener = new OnCommentSendListener() {
    // Adds a comment only when its video id matches this page, then updates the count the same way
    // onCommentSend does.
    @Override
    public void onCommentSend(CommentEntity comment) {
      if (videoEntity == null || !FormatUtils.isEqual(videoEntity.getItem_id(), comment.getVid())) {
        return;
      }
      adapter.addComment(comment);
      if (videoEntity != null) {
        videoEntity.setComment(videoEntity.getComment() + 1);
        if (barrageText != null) barrageText.setText(FormatUtils.formatCount(videoEntity.getComment()));
        EventBus.getDefault().post(videoEntity);
      }
    }
  };

  /**
   * A deleted comment takes its replies with it: a count of 10 minus a comment with 3 replies
   * gives 10 - 1 - 3 = 6.
   */
  private OnCommentDeleteListener commentDeleteListener = (entity, isReply) -> {
    if (videoEntity != null) {
      videoEntity.setComment(videoEntity.getComment() - 1 - entity.getReply_num());
      if (barrageText != null) barrageText.setText(FormatUtils.formatCount(videoEntity.getComment()));
      EventBus.getDefault().post(videoEntity);
    }
  };

  /**
   * ---------------------------------------------------VideoDetailView---------------------------------------------------
   */
  @Override
  public void showListPage(List<CommentEntity> list, boolean isFirstPage, boolean isLastPage) {
      // A null list still counts as loaded, so the comment jump is not blocked.
      if (list != null) {
          adapter.setComments(list, isFirstPage);
      }
      // Each page enables load-more; the last page ends it, telling the adapter whether there are
      // no comments at all, and any other page marks the current load complete.
      adapter.setEnableLoadMore(true);
      if (isLastPage) {
          adapter.loadMoreEnd(adapter.getCommentCount() == 0);
      } else {
          adapter.loadMoreComplete();
      }
      commentsLoaded = true;
      // Only the first page can finish the jump to comments, and it forces a full refresh.
      if (isFirstPage) {
          tryShowCommentsSection();
          adapter.notifyDataSetChanged();
      }
  }

  @Override
  public void showList(List<CommentEntity> list) {

  }

  private boolean tryShowCommentsSection() {
    // Called from both the comment and similar-video callbacks; acts only when a jump was
    // requested and both have loaded, so whichever arrives second completes it. Returns whether it
    // did.
    if (!isToComment || !commentsLoaded || !dataLoaded) {
      return false;
    }
    scrollToFirstComment(true);
    commentLoadView.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    commentLoadView.setVisibility(View.GONE);
    inputLayout.setTranslationY(0);
    inputLayout.setVisibility(View.VISIBLE);
    // Exposure recording resumes 500 ms later, after the smooth scroll has had time to settle.
    recyclerView.postDelayed(() -> restartScrollRecords(), 500);
    if (!TextUtils.isEmpty(cidExt)) {
      adapter.focusComment(cidExt);
    }
    return true;
  }

  private void restartScrollRecords() {
    // Each helper schedules a fresh record before being re-enabled.
    scrollRecordHelper.scheduleRecord();
    imageScrollHelper.scheduleRecord();
    scrollRecordHelper.setEnabled(true);
    imageScrollHelper.setEnabled(true);
  }

  @Override
  public void showError(String errorMessage) {
    // Marks the pending load-more as failed and shows the message, or a generic one when it is
    // empty.
    adapter.loadMoreFail();
    if (TextUtils.isEmpty(errorMessage)) {
      ToastUtils.showLongAsync(R.string.load_failed);
    } else {
      ToastUtils.showLongAsync(errorMessage);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onBackPressedSupport() {
    // Same call as the back button in onClick.
    finishOrBack(!isFromRecommended);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * ---------------------------------------------------OnClick---------------------------------------------------
   */
  @Override
  public void onClick(View view) {
    // Handles the header buttons and the end-panel replay and author views; the play button is
    // also triggered from code via performClick.
    switch (view.getId()) {
      case R.id.input_layout:
        if (videoEntity == null) {
          return;
        }
        openCommentInput();
        scrollToFirstComment(false);
        break;
      case R.id.fl_barrage:
        if (videoEntity == null) {
          return;
        }
        // The comment counter toggles: with comments in view it returns to the top, otherwise it
        // jumps to the comments and reports the click.
        if (isLastItemVisible()) {
          scrollToTop(true);
        } else {
          scrollToFirstComment(true);
          new FeedReporter().reportCommentsClick(getReferer(), videoEntity.getItem_id());
        }
        break;
      case R.id.iv_play:
        if (videoEntity != null) {
          playVideo();
        }
        break;
      case R.id.back:
        finishOrBack(!isFromRecommended);
        break;
      case R.id.complete_tvReplay:  //点击重播按钮
        replayVideo();
        break;
      case R.id.complete_header:
      case R.id.complete_user_layout:
        if (videoEntity == null) {
          return;
        }
        UserProfileFragment.open(this, videoEntity.getAuthor(), getReferer());
        break;
    }
  }

  private void playVideo() {
    // Fully qualified because the Glide DataSource import already takes the simple name.
    com.kk.taurus.playerbase.entity.DataSource playSource = null;
    // Only a player that is not playing gets a new source, starting at the saved position, with
    // the entity in the group values for receivers and looping for GIFs. When it is already
    // playing, the null source makes attach move the running playback into this container.
    if (!getPlayer().isPlaying()) {
      playSource = new com.kk.taurus.playerbase.entity.DataSource(AppUtils.getVideoUrl(videoEntity));
      if (videoEntity.getVideoPosition() > 0) {
        playSource.setStartPos(videoEntity.getVideoPosition());
      }
      getPlayer().getReceiverGroup().getGroupValue().putObject("video_entity", videoEntity);

      if (VideoEntity.isGifType(videoEntity)) {
        HashMap<String, String> params = new HashMap<>();
        params.put("isLoop", "1");
        playSource.setExtra(params);
      }

    }
    videoContainer.removeAllViews();
    getPlayer().attach(videoContainer, playSource);
    // Clearing these lets the end panel show again after this run completes.
    needsReload = false;
    completeShown = false;
    setControlsVisible(false);
  }

  private void setControlsVisible(boolean visible) {
    // The play button and info labels hide while the player or end panel fills the container and
    // reappear on error.
    final int value = visible ? View.VISIBLE : View.GONE;
    playButton.setVisibility(value);
    infoText.setVisibility(value);
    viewCountText.setVisibility(value);
  }

  private void openCommentInput() {
    if (videoEntity == null) {
      return;
    }
    // The dialog factory is looked up through AppJoint; with no registered implementation nothing
    // opens.
    SimpleCommentDialog.Factory factory = AppJoint.service(SimpleCommentDialog.Factory.class);
    if (factory == null) return;

    factory.create(
        videoEntity.getItem_id(),
        videoEntity.getAuthor() == null ? null : videoEntity.getAuthor().getUid(),
        "",
        null,
        videoEntity.getSubCtype(),
        getReferer(),
        (OnCommentSendListener) comment -> {
          onCommentSend(comment);
        }).show(getSupportFragmentManager(), "InputCommentFragment");
  }

  private void onCommentSend(CommentEntity comment) {
    // Comments for another video id are ignored, so the dialog can only change this page's list
    // and count.
    if (videoEntity == null || !FormatUtils.isEqual(videoEntity.getItem_id(), comment.getVid())) {
      return;
    }
    adapter.addComment(comment);
    if (videoEntity != null) {
      videoEntity.setComment(videoEntity.getComment() + 1);
      if (barrageText != null) barrageText.setText(FormatUtils.formatCount(videoEntity.getComment()));
      EventBus.getDefault().post(videoEntity);
    }
  }

  public void shareVideo(String where) {
    ShareHelper.shareToFacebook(this, videoEntity, statsProvider, null, where, trackHelper);
  }

  @Override
  public String getRefererSuffix() {
    // Pages opened from recommendations report a different referer suffix.
    return isFromRecommended ? "rcm" : "viddt";
  }

  /**
   * -------------------------------------VideoDataListView-------------------------------------
   */
  @Override public void onLoadSuccess(List<VideoEntity> recommendLst) {
    // Similar videos arrive: rows are added, dataLoaded is set and the comment jump is attempted.
    // Without a jump, exposure is recorded at once; with one, recording waits for
    // restartScrollRecords.
    if (recommendLst != null) adapter.loadReco(recommendLst, isGif);
    dataLoaded = true;
    tryShowCommentsSection();
    if (!isToComment) {
      scrollRecordHelper.scheduleRecord();
      imageScrollHelper.scheduleRecord();
    }
  }

  @Override
  public boolean isViewDestroyed() {
    return isDestroyed2();
  }

  @Override
  public void onLoadFailed(String errorMessage) {
    if (TextUtils.isEmpty(errorMessage)) {
      ToastUtils.showLongAsync(R.string.load_failed);
    } else {
      ToastUtils.showLongAsync(errorMessage);
    }
  }

  @Override
  public void onVideoLoaded(VideoEntity entity) {
    // For an id-only launch, redoes the layout and bindings that were skipped while the entity was
    // null, then starts play through the play button.
    videoEntity = entity;
    isGif = VideoEntity.isGifType(videoEntity);
    setupVideoLayout();
    bindVideoInfo();
    playButton.performClick();
    hideLoadingDialog();
  }

  @Override
  public void onVideoUnavailable() {
    if (isDestroyed2()) {
      return;
    }
    hideLoadingDialog();
    // Confirming the dialog finishes the activity, and the failure report names the content type.
    new AlertDialog.Builder(this).setMessage(R.string.video_be_remove)
        .setPositiveButton(R.string.confirm, this::onRemoveConfirmed).show();
    new FeedReporter().reportViewDetailFail(videoItemId, getReferer(), isGif ? "gif" : "video");
  }

  private void onRemoveConfirmed(DialogInterface dialog, int which) {
    finish();
  }

  @Override
  public void onLoadError(String msg) {
    onLoadFailed(msg);
  }

  /**
   * -----------------------------------------------------完成一个视频之后显示推荐的View--------------------------------------------
   */
  public void showCompletePanel() {
    // Two layouts. When the author is known, not followed and not the logged-in user, a follow
    // prompt with author info and replay is shown. Otherwise replay, two share buttons and
    // download are shown. Either one replaces the player view.
    if (completeShown) {
      return;
    }
    if (videoEntity.getAuthor() != null && videoEntity.getAuthor().getIs_following() == 0 &&
        !videoEntity.getAuthor().getUid().equals(UserManager.getInstance().getUid())) {
      completeView = LayoutInflater.from(this).inflate(R.layout.view_video_complete_follow, videoContainer, false);
      followView = completeView.findViewById(R.id.complete_tvFollow);
      followView.setOnClickListener(v -> {
        onCompleteFollowClick(v);
      });
      completeView.findViewById(R.id.complete_user_layout).setOnClickListener(this);
      HeadView headView = completeView.findViewById(R.id.complete_header);
      TextView nickName = completeView.findViewById(R.id.complete_nickname);
      TextView tvFllowerInfo = completeView.findViewById(R.id.complete_follow_info);

      nickName.setText(videoEntity.getAuthor().getNickname());
      int follower = videoEntity.getAuthor().getFollowers();
      int post = videoEntity.getAuthor().getAll_post();
      // The follower line is hidden only when both counts are 0; 12 followers and 3 posts read "12
      // followers · 3 posts" using the string resources.
      if (post == 0 && follower == 0) {
        tvFllowerInfo.setVisibility(View.GONE);
      } else {
        tvFllowerInfo.setVisibility(View.VISIBLE);
        tvFllowerInfo.setText(follower + " " + getString(R.string.followers) + " \u00b7 " + post + " " + getString(R.string.posts));
      }

      headView.bindData(videoEntity.getAuthor().getMidAvatar(), videoEntity.getAuthor().getVerified());
      headView.setOnClickListener(this);
      completeView.findViewById(R.id.complete_tvReplay).setOnClickListener(this);
    } else {
      completeView = LayoutInflater.from(this).inflate(R.layout.view_video_complete_play, videoContainer, false);
      // 0 is a fully transparent background, letting the wrapper show through.
      completeView.setBackgroundColor(0);
      downloadProgressView = completeView.findViewById(R.id.dpvDownload);
      View.OnClickListener listener = (v) -> onCompleteButtonClick(v);
      completeView.findViewById(R.id.tvReplay).setOnClickListener(listener);
      completeView.findViewById(R.id.ivFacebook).setOnClickListener(listener);
      completeView.findViewById(R.id.ivWhatApp).setOnClickListener(listener);
      downloadProgressView.setOnClickListener(listener);
      downloadProgressView.bindData(videoEntity);
    }
    videoContainer.removeAllViews();
    videoContainer.addView(completeView);

    setControlsVisible(false);
    completeShown = true;
  }

  private void onCompleteFollowClick(View v) {
    followAuthor(videoEntity);
  }

  /**
   * Dispatches the second end-panel layout: replay, two share targets tagged "video_end", and
   * download with progress shown in downloadProgressView.
   */
  private void onCompleteButtonClick(View v) {
    switch (v.getId()) {
      case R.id.tvReplay:
        replayVideo();
        break;
      case R.id.ivFacebook:
        shareVideo("video_end");
        break;
      case R.id.ivWhatApp:
        LightOperaHoriView.shareToWhatsApp(this, videoEntity, statsProvider, trackHelper, "video_end");
        break;
      case R.id.dpvDownload:
        LightOperaHoriView.downloadClick(this, downloadProgressView, videoEntity, statsProvider, trackHelper, "video_end");
        break;
    }
  }

  private void replayVideo() {
    playVideo();
    // Replay reuses playVideo, whose position was reset to 0 on completion, and reports the
    // replay.
    new FeedReporter().reportVideoListReplay(videoEntity, statsProvider);
  }

  LinearSmoothScroller smoothScroller;

  /**
   * Smooth mode reuses one lazily built scroller, retargeted on each call; otherwise it jumps
   * without animation.
   */
  private void scrollToPosition(int position, boolean smooth) {
    if (smooth) {
      if (smoothScroller == null) {
        // snaps the target item to the start of the list
        smoothScroller = new LinearSmoothScroller(this) {
          @Override
          protected int getHorizontalSnapPreference() {
            return -1;
          }

          @Override
          protected int getVerticalSnapPreference() {
            return -1;
          }
        };
      }
      smoothScroller.setTargetPosition(position);
      layoutManager.startSmoothScroll(smoothScroller);
    } else {
      layoutManager.scrollToPosition(position);
    }
  }

  private void recordExposure(int from, int to, boolean isContent) {
    // Nothing is recorded while the comment loading cover is up.
    if (commentLoadView.getVisibility() == View.VISIBLE) return;
    // The range is normalized: swapped if reversed and clamped to 0 and the last index. For
    // example, (12, 3) on 8 rows becomes 3..7.
    if (from > to) {
      final int tmp = from;
      from = to;
      to = tmp;
    }
    if (from < 0) {
      from = 0;
    }
    List<VideoDetailUnionAdapter.ListItem> dataList = adapter.getData();
    if (dataList.isEmpty()) {
      return;
    }
    if (to >= dataList.size()) {
      to = dataList.size() - 1;
    }

    HashSet<BaseContentEntity> words = null;
    if (isContent) {
      words = exposedContents;
    } else {
      words = exposedVideos;
    }

    // Items go into a set, so a video seen repeatedly is kept once under its equals and hashCode;
    // a two-video row contributes each non-null entity.
    for (int i = from; i <= to; ++i) {
      VideoDetailUnionAdapter.ListItem item = adapter.getItem(i);
      // 334: a row holding two videos, 333: a single recommended video
      if (item != null && item.viewType == 334) {
        if (item.value != null) {
          VideoEntity[] entities = (VideoEntity[])item.value;
          if (entities[0] != null) {
            words.add(entities[0]);
          }

          if (entities[1] != null) {
            words.add(entities[1]);
          }
        }
      } else if (item != null && item.viewType == 333 && item.value != null) {
        words.add((VideoEntity)item.value);
      }
    }
  }

  public void followAuthor(final VideoEntity item) {
    if (item == null) {
      return;
    }
    // Not logged in: start login and stop without toggling.
    if (!UserManager.getInstance().isLoggedIn()) {
      new LoginHelper(getReferer(), true).login(getContext());
      return;
    }
    final UserEntity user = item.getAuthor();
    // The follow button is disabled for the request and re-enabled on either outcome, so taps
    // cannot stack.
    if (followView != null) {
      followView.setEnabled(false);
    }
    new FollowHelper().toggleFollow(user, getReferer(), new FollowHelper.FollowCallback() {
      @Override
      public void onSuccess(boolean isFollow) {
        // Hides the button if the author's state now reads as followed.
        updateFollowState(user);
        if (isFollow) {
          ToastUtils.showShortAsync(R.string.thank_you_following);
        }
        if (followView != null) {
          followView.setEnabled(true);
        }
      }

      @Override
      public void onFailure() {
        ToastUtils.showShortAsync(R.string.failed_to_follow);
        if (followView != null) {
          followView.setEnabled(true);
        }
      }
    });
  }

  private void updateFollowState(UserEntity user) {
    if (user == null) {
      return;
    }
    // Only ever hides the button: when the author is followed or is the viewer.
    if (user.getIs_following() != 0 || FormatUtils.isEqual(user.getUid(), UserManager.getInstance().getUid())) {

      if (followView != null) {
        followView.setVisibility(View.GONE);
      }
    }
  }
}
