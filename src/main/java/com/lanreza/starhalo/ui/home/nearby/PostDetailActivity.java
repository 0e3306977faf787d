/*
 * Shows one post in full: its attachment, an author title bar that fades in as the header
 * collapses, a comment list, and inline video or GIF playback through a player shared by key. The
 * page opens either from a post entity through launch, optionally with a shared-element
 * transition, or from a bare id through startById. onCreate reads the intent, builds the views,
 * binds any entity already at hand and then sets up the enter transition. When that transition
 * ends or is skipped, loadPost asks the presenter for the post, onVideoLoaded binds it again, and
 * the comment fragment is attached. Header scroll, play completion, full screen and lifecycle
 * callbacks pause, resume or reattach the player that getPlayerController takes from PlayerCache
 * under playerKey.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import com.google.android.material.appbar.AppBarLayout;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.comment.publish.CommentDialog;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.feature.comment.publish.SimpleCommentDialog;
import com.ixnobex.feature.comment.view.CommentListFragment;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.helper.ContentMoreMenu;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.player.AuthorInfoReceiver;
import com.lanreza.starhalo.player.GifControlCover;
import com.lanreza.starhalo.player.LoadingCover;
import com.lanreza.starhalo.player.PlayDurationReporter;
import com.lanreza.starhalo.player.PlayerControlCover;
import com.lanreza.starhalo.player.PlayerController;
import com.lanreza.starhalo.player.VideoStatReceiver;
import com.lanreza.starhalo.ui.FullScreenVideoActivity;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity;
import com.lanreza.starhalo.ui.detail.VideoDetailContract.PostDetailPresenter;
import com.lanreza.starhalo.ui.detail.VideoDetailContract.PostDetailView;
import com.lanreza.starhalo.ui.home.FeedHost;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.FullScreenGuide;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.PlayerCache;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.nearby.post.BasePostViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.attach.ArticleAttachViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.attach.BaseAttachViewHolder;
import com.lanreza.starhalo.ui.home.nearby.post.attach.DeletedAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.FallbackAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.LinkAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.MediaAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.PhotosAttachView;
import com.lanreza.starhalo.ui.home.nearby.post.attach.PollAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.PollAttachView;
import com.lanreza.starhalo.ui.home.nearby.post.attach.PostMediaAttachView;
import com.lanreza.starhalo.ui.home.nearby.post.attach.RepostAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.ProductAttach;
import com.lanreza.starhalo.ui.moment.MomentDetailActivity;
import com.lanreza.starhalo.ui.user.FollowHelper;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.GradientSolidTextButton;
import com.lanreza.starhalo.ui.widget.swipeback.SwipeBackHelper;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * hasPlayer, getPlayerController and getPlayerKey are interface overrides, so other code that sees
 * only those interfaces can reach this page's player.
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener, PostDetailView<PostEntity>, FeedHost {
    /**
     * Bus key for comment events. The observer registered in readIntent uses the same literal.
     */
    private static final String KEY_EVENT = "key_comment_event";

    private PostDetailPresenter presenter;
    private String postId;
    private boolean isFromRecommended;
    private boolean isToComment;
    private String cidExt;
    private boolean isGif;

    /**
     * True when no shared-element transition runs. startById always sets it, and launch sets it
     * when the source view is missing or hidden, or when comments were requested.
     */
    private boolean noAnimShareView;
    /**
     * Guards startPostponedEnterTransition so it runs only once, whichever of onMediaReady and the
     * 400 ms fallback fires first.
     */
    private boolean transitionStarted;
    /**
     * Set by enterFullScreen so that onPause leaves the shared player running for the full-screen
     * page. restorePlayer reads it and clears it on the next resume.
     */
    private boolean isInFullScreen;

    /**
     * PlayerCache key. launch passes the feed's key so the same player carries on here. When the
     * bundle has no key, as with startById, readIntent uses this page's own getKey().
     */
    private String playerKey;

    private AppBarLayout appBarLayout;
    private View postLayout;
    private TextView nicknameView;
    private GradientSolidTextButton followButton;
    private View inputLayout;
    private BasePostViewHolder postViewHolder;

    private ArticleAttachViewHolder articleAttachView;
    private PollAttachView pollAttachView;
    private PhotosAttachView photosAttachView;
    private PostMediaAttachView mediaAttachView;
    private PostMediaAttachView repostMediaAttachView;
    private RepostAttach repostAttachHolder;

    /**
     * Created only on KitKat and later. It stays null below that, and both touch overrides check
     * for null.
     */
    SwipeBackHelper swipeBackHelper;
    CommentListFragment commentFragment;

    /**
     * Null when the page is opened by id, until onVideoLoaded fills it. Many handlers return early
     * while it is null.
     */
    private PostEntity postEntity;
    /**
     * Inner post of a repost. It is set only when bindPost builds a MediaAttach, and isVideoPost
     * and the repost playback paths read it.
     */
    private PostEntity repostEntity;
    private ShareAnimationController.ActionPresenter actionPresenter;

    /**
     * Non-GIF control cover made in getPlayerController. restorePlayer installs it again as
     * controller_cover after full screen.
     */
    private PlayerControlCover controlCover;
    private PlayerController playerController;
    /**
     * Header collapse fraction, 0 when expanded and 1 when collapsed. It starts at 1.0, which is
     * not below 0.75, so updateScrollState treats the player as hidden until the first offset
     * callback.
     */
    private float scrollRatio = 1.0f;
    /**
     * Set on play completion and cleared by startPlayback. While it is true, restorePlayer does
     * not reattach, and onResume shows the controls again.
     */
    private boolean needResumePlay = false;
    /**
     * Guide currently on screen, kept so that a later full-screen request can dismiss it.
     */
    private FullScreenGuide fullScreenGuide;

    /**
     * Stat keys handed to holders, covers and reporters. The page referer comes from this
     * activity; channel and sub-channel are empty.
     */
    private final StatKeyProvider statKeyProvider = new StatKeyProvider() {
        @Override
        public String getPageReferer() {
            return getReferer();
        }

        @Override
        public String getChannel() {
            return "";
        }

        @Override
        public String getSubChannel() {
            return "";
        }
    };

    /**
     * Opens the page from a feed item. With a visible source view and no jump to comments, it
     * starts a scene transition on the shared name postLayout, which setupSharedElement assigns to
     * the post view on this side. Otherwise it starts the activity plainly and flags
     * noAnimShareView.
     */
    public static void launch(Activity activity, PostEntity entity, String pageReferer,
                             View view, String playerKey, boolean toComment) {
        Intent intent = new Intent(activity, PostDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_entity", entity);
        bundle.putString("playerKey", playerKey);
        intent.putExtra("bundle", bundle);
        bundle.putBoolean("isToComment", toComment);
        setPrePageReferer(intent, pageReferer);
        if (view != null && view.getVisibility() == View.VISIBLE && !toComment) {
            intent.putExtra("noAnimShareView", false);
            androidx.core.app.ActivityCompat.startActivity(activity, intent, androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "postLayout").toBundle());
        } else {
            intent.putExtra("noAnimShareView", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the page from a bare id, so the post must be fetched first. The caller's GIF flag
     * stands in until the entity arrives, and no shared-element transition runs.
     */
    public static void startById(Context context, String postId, String pageReferer,
                                 boolean isFromRecommended, boolean toComment, String cidExt, boolean isGif) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("postId", postId);
        bundle.putBoolean("isFromRecommended", isFromRecommended);
        bundle.putBoolean("isToComment", toComment);
        bundle.putString("cidExt", cidExt);
        bundle.putBoolean("isGif", isGif);
        intent.putExtra("bundle", bundle);
        setPrePageReferer(intent, pageReferer);
        intent.putExtra("noAnimShareView", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            swipeBackHelper = new SwipeBackHelper(this);
            swipeBackHelper.setBackgroundColor(getResources().getColor(R.color.bg_app));
        }
        // The order matters. initViews reads isToComment set by readIntent, bindPost needs the
        // views, and setupSharedElement runs last because it uses postLayout and the media views
        // that bindPost created.
        readIntent();
        initViews();
        bindPost();
        setupSharedElement();
    }

    /**
     * Reads both launch shapes. An entity's own id wins over any postId. isGif follows the inner
     * post for a repost that carries repost data and the post itself otherwise; the caller's flag
     * is used only when there is no entity.
     */
    private void readIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        postEntity = bundle.getParcelable("video_entity");
        postId = bundle.getString("postId");
        if (postEntity != null) {
            postId = postEntity.getItemId();
        }

        if (null != postEntity) {
            if (BaseContentEntity.isRepostType(postEntity) &&
                    postEntity.getResourceItem() != null && postEntity.getResourceItem().getRepostData() != null) {
                isGif = BaseContentEntity.isGifType(postEntity.getResourceItem().getRepostData());
            } else {
                isGif = BaseContentEntity.isGifType(postEntity);
            }
        } else {
            isGif = bundle.getBoolean("isGif", false);
        }

        isFromRecommended = bundle.getBoolean("isFromRecommended", false);
        isToComment = bundle.getBoolean("isToComment", false);
        cidExt = bundle.getString("cidExt");
        noAnimShareView = getIntent().getBooleanExtra("noAnimShareView", false);

        // Bundle.getString with a default also returns getKey() when playerKey was stored as null.
        playerKey = bundle.getString("playerKey", getKey());

        // Both presenters are created before initViews builds the post holder, which hands out
        // actionPresenter.
        presenter = new NearbyDetailPresenter(this);
        actionPresenter = new ContentActionPresenter(this, "detail");
        // This page also publishes its own send and delete events on this key (KEY_EVENT has the
        // same value). onCommentEvent therefore ignores every type except TYPE_JUMP_USER.
        com.ixnobex.library.base.eventbus.LiveEventBus.get()
                .with("key_comment_event", CommentEvent.class)
                .observe(this, this::onCommentEvent);

    }

    private void onCommentEvent(CommentEvent event) {
        if (event == null) {
            return;
        }
        // Only a TYPE_JUMP_USER event carrying a user and this post's id opens that user's profile. Events
        // for other posts are dropped.
        if (event.type == CommentEvent.TYPE_JUMP_USER) {
            if (event.userEntity != null
                    && postEntity != null
                    && FormatUtils.isEqual(postEntity.getItem_id(), event.vid)) {
                UserProfileFragment.open(PostDetailActivity.this, event.userEntity, getReferer());
            }
        }
    }

    /**
     * Decides when loading starts. With a transition on Lollipop or later, onEnterAnimationEnd
     * waits for the shared element to end or be cancelled. Otherwise it is posted to postLayout's
     * queue, so it runs after the current message.
     */
    private void setupSharedElement() {
        if (!noAnimShareView) {
            ViewCompat.setTransitionName(postLayout, "postLayout");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !noAnimShareView) {
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // The listener removes itself, so a later transition on this window does not
                    // call onEnterAnimationEnd again.
                    transition.removeListener(this);
                    onEnterAnimationEnd();
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    transition.removeListener(this);
                    onEnterAnimationEnd();
                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        } else {
            postLayout.post(this::onEnterAnimationEnd);
        }

        // The enter transition is held until the media is ready through onMediaReady or, at the
        // latest, 400 ms later through finishEnterAnimation.
        if (!noAnimShareView) {
            androidx.core.app.ActivityCompat.postponeEnterTransition(this);
            postLayout.postDelayed(this::finishEnterAnimation, 400);
        }

        // A mismatched key means the launcher's player was carried over, so playback is reattached
        // right away. With this page's own key, loadPost starts playback after the animation
        // instead.
        if (isPlayerKeyMismatch() && postEntity != null && isVideoPost()) {
            if (BaseContentEntity.isRepostType(postEntity)) {
                startPlayback(repostEntity, repostMediaAttachView);
            } else {
                startPlayback(postEntity, mediaAttachView);
            }
        }
    }

    /**
     * setupCommentFragment does nothing here if bindPost already attached the fragment, or if
     * there is still no entity. In the second case the bindPost inside onVideoLoaded attaches it.
     */
    private void onEnterAnimationEnd() {
        loadPost();
        setupCommentFragment();
    }

    /**
     * Fallback start for the postponed transition. It does nothing if onMediaReady has already
     * started it.
     */
    private void finishEnterAnimation() {
        if (!transitionStarted) {
            androidx.core.app.ActivityCompat.startPostponedEnterTransition(this);
            transitionStarted = true;
        }
    }

    /**
     * The post view starts hidden and bindPost shows it once an entity exists. The view's own more
     * button is hidden; on this page the title bar's ivTitleMore opens the more menu.
     */
    private void initViews() {
        postLayout = findViewById(R.id.postLayout);
        View postMoreView = postLayout.findViewById(R.id.ivMore);
        postMoreView.setVisibility(View.GONE);

        postLayout.setVisibility(View.GONE);
        // The embedded holder returns this page's actionPresenter and turns off its own comment
        // entry. Comments here go through the list fragment and the input bar.
        postViewHolder = new BasePostViewHolder(postLayout, statKeyProvider, NearbyConfig.DEFAULT) {
            @Override
            public ShareAnimationController.ActionPresenter createActionPresenter() {
                return actionPresenter;
            }

            @Override
            protected void openComment(View view, boolean focus) {

            }

            @Override
            public boolean isCommentEnabled() {
                return false;
            }
        };

        inputLayout = findViewById(R.id.input_layout);
        inputLayout.setOnClickListener(this);

        nicknameView = findViewById(R.id.title_nickname);
        followButton = findViewById(R.id.title_Follow);
        followButton.setOnClickListener(this);
        View moreView = findViewById(R.id.ivTitleMore);
        moreView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int collapseDistance;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // collapseDistance is worked out on the first callback and then kept in the
                // listener.
                if (collapseDistance == 0) {
                    collapseDistance = ScreenUtil.dpToPx(PostDetailActivity.this, 48.0F);
                }

                // Title alpha grows with collapse. If 48 dp is 144 px, an offset of -72 gives 0.5
                // and -144 gives 1.
                float transparentDistance = Math.abs(verticalOffset) / (float) collapseDistance;
                nicknameView.setAlpha(transparentDistance);
                followButton.setAlpha(transparentDistance);

                // Fraction of the whole scroll range, used by updateScrollState. With a 600 px
                // range, an offset of -300 gives 0.5 and -480 gives 0.8.
                scrollRatio = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                updateScrollState();
            }
        });

        // Collapses the header so the comments show. It is animated only when a shared transition
        // plays.
        if (isToComment) {
            appBarLayout.setExpanded(false, !noAnimShareView);
        }
    }

    /**
     * Picks one attach view by the post's subCtype, creates it on the first bind and swaps it into
     * the attachment container, then rebinds it on later calls such as the one from onVideoLoaded.
     * After the attach, it binds the shared post holder, the title author and the comment list.
     */
    private void bindPost() {
        if (postEntity == null) {
            return;
        }
        postLayout.setVisibility(View.VISIBLE);
        if (FormatUtils.isEqual(postEntity.getSubCtype(), "article")) {
            if (articleAttachView == null) {
                articleAttachView = new ArticleAttachViewHolder(this, postViewHolder.getAttachmentContainer(), statKeyProvider, null);
                postViewHolder.getAttachmentContainer().removeAllViews();
                postViewHolder.getAttachmentContainer().addView(articleAttachView.getRootView());
            }
            articleAttachView.bindPost(postEntity);
        } else if (FormatUtils.isEqual(postEntity.getSubCtype(), "poll")) {
            if (pollAttachView == null) {
                pollAttachView = new PollAttachView(this, postViewHolder.getAttachmentContainer(), statKeyProvider, null);
                postViewHolder.getAttachmentContainer().removeAllViews();
                postViewHolder.getAttachmentContainer().addView(pollAttachView.getRootView());
            }
            pollAttachView.bindData(postEntity);
        } else if (FormatUtils.isEqual(postEntity.getSubCtype(), "photos")) {
            if (photosAttachView == null) {
                photosAttachView = new PhotosAttachView(this, postViewHolder.getAttachmentContainer(), statKeyProvider, null);
                postViewHolder.getAttachmentContainer().removeAllViews();
                postViewHolder.getAttachmentContainer().addView(photosAttachView.getRootView());
            }
            photosAttachView.bindData(postEntity);
        } else if (FormatUtils.isEqual(postEntity.getSubCtype(), "repost")) {
            if (repostAttachHolder == null) {
                if (postEntity.getResourceItem() == null) {
                    // A repost without a resource item or repost data returns here, before
                    // postViewHolder.bind, bindAuthor and setupCommentFragment run.
                    return;
                }

                if (postEntity.getResourceItem().getRepostData() == null) {
                    return;
                }

                PostEntity repostData = postEntity.getResourceItem().getRepostData();
                int type = repostData.getLocalType();
                // The holder class follows the inner post's local type as listed below. Any
                // unlisted type gets FallbackAttach.
                switch (type) {
                    case PostEntity.LOCAL_TYPE_OFFLINE:
                        repostAttachHolder = new DeletedAttach(this, postViewHolder.getAttachmentContainer(), statKeyProvider, postViewHolder, actionPresenter, null);
                        break;
                    case PostEntity.LOCAL_TYPE_VIDEO:
                    case PostEntity.LOCAL_TYPE_IMAGE:
                    case PostEntity.LOCAL_TYPE_MOMENT:
                    case PostEntity.LOCAL_TYPE_GIF:
                    case PostEntity.LOCAL_TYPE_TEXT:
                        // Only this branch records repostEntity and repostMediaAttachView, and
                        // routes the attach's play requests to startPlayback.
                        repostAttachHolder = new MediaAttach(this, postViewHolder.getAttachmentContainer(), statKeyProvider, postViewHolder, actionPresenter, null, new MediaAttach.PlayCallback() {
                            @Override
                            public void startPlay(PostEntity entity, PostMediaAttachView attachView) {
                                startPlayback(entity, attachView);
                            }
                        }, null);
                        repostEntity = postEntity.getResourceItem().getRepostData();
                        repostMediaAttachView = ((MediaAttach) repostAttachHolder).getMediaView();
                        break;
                    case PostEntity.LOCAL_TYPE_POLL:
                        repostAttachHolder = new LinkAttach(this, postViewHolder.getAttachmentContainer(), statKeyProvider, postViewHolder, actionPresenter, null);
                        break;
                    case PostEntity.LOCAL_TYPE_PHOTOS:
                        repostAttachHolder = new ProductAttach(this, postViewHolder.getAttachmentContainer(), statKeyProvider, postViewHolder, actionPresenter, null);
                        break;
                    case PostEntity.LOCAL_TYPE_ARTICLE:
                        repostAttachHolder = new PollAttach(this, postViewHolder.getAttachmentContainer(), statKeyProvider, postViewHolder, actionPresenter, null);
                        break;
                    default:
                        repostAttachHolder = new FallbackAttach(this, postViewHolder.getAttachmentContainer(), statKeyProvider, postViewHolder, actionPresenter, null);
                        break;
                }
                postViewHolder.getAttachmentContainer().removeAllViews();
                postViewHolder.getAttachmentContainer().addView(repostAttachHolder.getRootView());
            }

            // Runs on every bind, while the holder above is chosen only once.
            repostAttachHolder.bindData(postEntity);

        } else if (PostMediaAttachView.Companion.isKnownSubType(postEntity)) {
            if (mediaAttachView == null) {
                mediaAttachView = new PostMediaAttachView(this, postViewHolder.getAttachmentContainer(), statKeyProvider, actionPresenter, null);
                mediaAttachView.setListener(new PostMediaAttachView.OnAttachActionListener() {
                    @Override
                    public void onMediaReady() {
                        // When the first media is ready, the postponed transition starts early, at
                        // most once.
                        if (!noAnimShareView && !transitionStarted) {
                            androidx.core.app.ActivityCompat.startPostponedEnterTransition(PostDetailActivity.this);
                            transitionStarted = true;
                        }
                    }

                    @Override
                    public void onItemClick(View view) {
                        // moment and picture open their own detail pages with a VideoEntity built
                        // from the post, while video and gif play inline.
                        if ("moment".equals(postEntity.getSubCtype())) {
                            VideoEntity entity = new VideoEntity(postEntity);
                            MomentDetailActivity.launchWithVideo(PostDetailActivity.this, entity, getReferer(), view);
                        } else if ("picture".equals(postEntity.getSubCtype())) {
                            VideoEntity entity = new VideoEntity(postEntity);
                            Activity activity = AppUtils.findActivity(view);
                            ImageDetailV2Activity.start(activity, entity, getReferer(), null);
                        } else if (isVideoPost()) {
                            startPlayback(postEntity, mediaAttachView);
                        }
                    }
                });
                mediaAttachView.bindPost(postEntity);
                postViewHolder.getAttachmentContainer().removeAllViews();
                postViewHolder.getAttachmentContainer().addView(mediaAttachView.getRootView());
            }
        }
        postViewHolder.bind(postEntity, null);

        bindAuthor(postEntity.getAuthor());

        setupCommentFragment();
    }

    /**
     * For a repost whose inner media post is known, the inner subCtype decides; otherwise the
     * post's own subCtype does. Both video and gif count, so GIFs also go through the player.
     */
    public boolean isVideoPost() {
        if (BaseContentEntity.isRepostType(postEntity)
                && repostEntity != null) {
            return "video".equals(repostEntity.getSubCtype()) || "gif".equals(repostEntity.getSubCtype());
        }
        return "video".equals(postEntity.getSubCtype()) || "gif".equals(postEntity.getSubCtype());
    }

    private void setupCommentFragment() {
        if (postEntity == null) {
            return;
        }
        // Creates the comment list once for the loaded post, and later calls keep that first
        // fragment. commitAllowingStateLoss lets this run from async callbacks even after state is
        // saved.
        if (commentFragment == null) {
            commentFragment = CommentListFragment.newInstance(postEntity.getItemId(),
                    postEntity.getAuthor(),
                    cidExt,
                    postEntity.getSubCtype(),
                    this::openCommentDialog,
                    this::onCommentSent,
                    this::onCommentDeleted,
                    getReferer());

            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, commentFragment).commitAllowingStateLoss();

        }
    }

    /**
     * Opens the reply list for one comment through the dialog factory found by AppJoint. The
     * author uid is null and the subtype empty when the post or author is missing. The measured
     * height of the app bar's parent is passed to the factory.
     */
    private void openCommentDialog(CommentEntity entity) {
        CommentDialog.Factory commentListDialogFactory = io.github.prototypez.appjoint.AppJoint.service(CommentDialog.Factory.class);

        String vid = entity.getVid();
        String uid = (postEntity != null && postEntity.getAuthor() != null)
                ? postEntity.getAuthor().getUid() : null;
        String cid = entity.getCid();
        String subType = (postEntity != null) ? postEntity.getSubCtype() : "";
        commentListDialogFactory.create(vid, uid, cid, null,
                subType, statKeyProvider.getPageReferer(), ((ViewGroup) appBarLayout.getParent()).getMeasuredHeight(),
                PostDetailActivity.this::onDialogCommentSent, this::onCommentDeletedFromDialog)
                .show(getSupportFragmentManager(), "commentListDialog");
    }

    /**
     * Announces the reply on the bus, adds it to the list and raises the count by one.
     */
    private void onDialogCommentSent(CommentEntity entity) {
        LiveEventBus
                .get()
                .with(KEY_EVENT)
                .setValue(CommentEvent.createSendEvent(entity));
        commentFragment.addComment(entity);
        postEntity.setComment(postEntity.getComment() + 1);
        postViewHolder.bindCounts();
    }

    private void onCommentDeletedFromDialog(CommentEntity entity, boolean isTrending) {
        if (commentFragment != null) {
            commentFragment.removeComment(entity);
        }
        // A deleted comment takes its replies with it. 10 comments minus one with 3 replies gives
        // 6, and a result below zero, such as 2 - 5 - 1, is clamped to 0.
        int comment = postEntity.getComment() - entity.getReply_num() - 1;
        if (comment < 0)
            comment = 0;
        postEntity.setComment(comment);
        postViewHolder.bindCounts();
        LiveEventBus
                .get()
                .with(KEY_EVENT)
                .setValue(CommentEvent.createDeleteEvent(entity));
    }

    /**
     * Callback from the comment list fragment. Unlike the dialog and input paths, it does not call
     * commentFragment.addComment.
     */
    private void onCommentSent(CommentEntity entity) {
        postEntity.setComment(postEntity.getComment() + 1);
        postViewHolder.bindCounts();
        LiveEventBus
                .get()
                .with(KEY_EVENT)
                .setValue(CommentEvent.createSendEvent(entity));
    }

    private void onCommentDeleted(CommentEntity entity, boolean isTrending) {
        if (commentFragment != null) {
            commentFragment.removeComment(entity);
        }
        LiveEventBus
                .get()
                .with(KEY_EVENT)
                .setValue(CommentEvent.createDeleteEvent(entity));
        // Same count rule as onCommentDeletedFromDialog, but here the bus event goes out before
        // the count changes.
        int comment = postEntity.getComment() - entity.getReply_num() - 1;
        if (comment < 0)
            comment = 0;
        postEntity.setComment(comment);
        postViewHolder.bindCounts();
    }

    /**
     * A follow change updates this author only when the uid matches. It then refreshes both the
     * title-bar follow button and the post holder's follow button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if (event != null && postEntity != null
                && postEntity.getAuthor() != null) {
            if (FormatUtils.isEqual(event.uid, postEntity.getAuthor().getUid())) {
                postEntity.getAuthor().setIs_following(event.isFollowing);
                postEntity.getAuthor().setFollowers(event.followers);
                bindAuthor(postEntity.getAuthor());
                postViewHolder.bindFollowButton();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe-back helper sees every event before normal dispatch, but the return value
        // still comes from super.
        if (swipeBackHelper != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                swipeBackHelper.handleDispatch(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeBackHelper != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                swipeBackHelper.handleTouch(ev);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are rebound on each resume, which picks up changes made to postEntity while away.
        // restorePlayer runs before the completion check below.
        postViewHolder.bindCounts();
        restorePlayer();
        if (BaseContentEntity.isRepostType(postEntity)) {
            if (needResumePlay && repostMediaAttachView != null) {
                playerController = null;
                repostMediaAttachView.setControlsVisible(true);
            }
        } else {
            // needResumePlay is set by the play-complete player event. The controller reference is
            // dropped, so the next access fetches it from PlayerCache again and rebuilds its
            // covers.
            if (needResumePlay && mediaAttachView != null) {
                playerController = null;
                mediaAttachView.setControlsVisible(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Full screen keeps playing on the same player, so the pause is skipped while
        // isInFullScreen is set.
        if (hasPlayer() && getPlayerController().hasDataSource()) {
            if (!isInFullScreen) {
                playerController.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners come off before release. The cache entry is removed only under this page's own
        // key, so a player carried over from the launcher stays cached under its key. The comment
        // count is reported last.
        unregisterReceivers();
        if (hasPlayer()) {
            playerController.release();
        }
        if (!isPlayerKeyMismatch()) {
            PlayerCache.getInstance().removePlayer(playerKey);
            playerController = null;
        }
        if (postEntity != null) {
            new FeedReporter().reportCommentsShow(getReferer(), postEntity.getItemId(), postEntity.getComment());
        }
        super.onDestroy();
    }

    @Override
    public boolean hasPlayer() {
        return playerController != null;
    }

    /**
     * Takes the player from PlayerCache on first use and adds receivers by key. The loading cover
     * is added if missing. A GIF gets a GIF cover and a duration reporter. A video gets a fresh
     * control cover that replaces any existing one, plus stat and author receivers. Listeners are
     * registered each time the reference is fetched again.
     */
    @Override
    public PlayerController getPlayerController() {
        if (playerController == null) {
            playerController = PlayerCache.getInstance().getPlayer(playerKey);
            IReceiverGroup group = playerController.getReceiverGroup();
            // Receivers are looked up by key, so a player reused from the feed keeps the ones it
            // already has.
            Object existing = group.getReceiver("loading_cover");
            if (existing == null) {
                group.addReceiver("loading_cover", new LoadingCover(this));
            }

            if (isGif) {
                existing = group.getReceiver("controller_cover");
                if (existing == null) {
                    group.addReceiver("controller_cover", new GifControlCover(this, statKeyProvider));
                }

                existing = group.getReceiver("analyze_key");
                if (existing == null) {
                    group.addReceiver("analyze_key", new PlayDurationReporter(this, statKeyProvider));
                }
            } else {
                // Always replaced, so controlCover refers to the cover actually installed, which
                // restorePlayer reuses.
                if (group.getReceiver("controller_cover") != null) {
                    group.removeReceiver("controller_cover");
                }

                controlCover = new PlayerControlCover(this, statKeyProvider);
                controlCover.setShowTitle(false);
                group.addReceiver("controller_cover", controlCover);

                existing = group.getReceiver("analyze_key");
                if (existing == null) {
                    group.addReceiver("analyze_key", new VideoStatReceiver(this, statKeyProvider));
                }

                // Sets the group values controller_top_enable and need_danmaku to false for this
                // inline player. restorePlayer sets the first again after full screen.
                group.getGroupValue().putObject("controller_top_enable", false);
                group.getGroupValue().putObject("need_danmaku", false);

                existing = group.getReceiver("progress_key");
                if (existing == null) {
                    group.addReceiver("progress_key", new AuthorInfoReceiver(this));
                }
            }
            registerReceivers();
        }
        return playerController;
    }

    @Override
    public String getPlayerKey() {
        return playerKey;
    }

    /**
     * Starts the full-screen page on the same playerKey, with the inner post for a repost. It
     * reports the switch with the rotate type read from the bundle.
     */
    private void enterFullScreen(Bundle bundle) {
        if (!hasPlayer()) {
            return;
        }

        // Full screen needs a loaded source. The orientation defaults to landscape when the
        // bundle has none.
        if (getPlayerController().hasDataSource()) {
            isInFullScreen = true;
            int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (bundle != null) {
                requestedOrientation = bundle.getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (BaseContentEntity.isRepostType(postEntity)) {
                FullScreenVideoActivity.start(this, requestedOrientation, playerKey, repostEntity, getReferer());
                new FeedReporter().reportVideoListFullscreen(repostEntity,
                        statKeyProvider,
                        FullScreenGuide.getRotateType(bundle));
            } else {
                FullScreenVideoActivity.start(this, requestedOrientation, playerKey, postEntity, getReferer());
                new FeedReporter().reportVideoListFullscreen(postEntity,
                        statKeyProvider,
                        FullScreenGuide.getRotateType(bundle));
            }
        }
    }

    OnReceiverEventListener receiverEventListener = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            // -104 asks for full screen, possibly after showing the guide first
            if (eventCode == -104) {
                // The guide is shown only when it is due and the request came from a rotate click.
                // Tapping it enters full screen.
                if (FullScreenGuide.shouldShowGuide(PostDetailActivity.this) && FullScreenGuide.isClickRotate(bundle)) {
                    fullScreenGuide = new FullScreenGuide(PostDetailActivity.this);
                    fullScreenGuide.show(view -> onFullScreenGuideClick(bundle, view));
                } else {
                    // Otherwise any guide still on screen is dismissed before entering full
                    // screen.
                    if (fullScreenGuide != null) {
                        fullScreenGuide.dismiss();
                        fullScreenGuide = null;
                    }
                    enterFullScreen(bundle);
                }
            } else if (eventCode == -251) {
                // For -251, the player's view is cleared from the active attach view and its
                // controls are shown again.
                if (BaseContentEntity.isRepostType(postEntity)) {
                    if (repostMediaAttachView != null) {
                        repostMediaAttachView.getVideoContainer().removeAllViews();
                        repostMediaAttachView.setControlsVisible(true);
                    }
                } else {
                    if (mediaAttachView != null) {
                        mediaAttachView.getVideoContainer().removeAllViews();
                        mediaAttachView.setControlsVisible(true);
                    }
                }
            }
        }

        private void onFullScreenGuideClick(Bundle bundle, View view) {
            enterFullScreen(bundle);
        }
    };

    /**
     * Called from getPlayerController right after the reference is set, so hasPlayer is true
     * there.
     */
    private void registerReceivers() {
        if (hasPlayer()) {
            playerController.addReceiverEventListener(receiverEventListener);
            playerController.addPlayerEventListener(playerEventListener);
        }
    }

    OnPlayerEventListener playerEventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED) {
                // A newly prepared player is checked against the header position at once, so it is
                // paused if the header is already past 0.75.
                updateScrollState();
            } else if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE) {
                // On play complete, the attach view is reset and needResumePlay is set, which onResume
                // and restorePlayer both check.
                if (BaseContentEntity.isRepostType(postEntity)) {
                    if (repostMediaAttachView != null) {
                        repostMediaAttachView.setControlsVisible(true);
                        needResumePlay = true;
                    }
                } else {
                    if (mediaAttachView != null) {
                        mediaAttachView.setControlsVisible(true);
                        needResumePlay = true;
                    }
                }
            }
        }
    };

    /**
     * Called from onDestroy before the player is released.
     */
    private void unregisterReceivers() {
        if (hasPlayer()) {
            playerController.removeReceiverEventListener(receiverEventListener);
            playerController.removePlayerEventListener(playerEventListener);
        }
    }

    private void restorePlayer() {
        // This reattaches only when coming back from full screen with a live source that has not
        // completed. isInFullScreen is cleared on every resume either way.
        if (hasPlayer() && getPlayerController().hasDataSource() && !needResumePlay) {
            if (isInFullScreen) {
                // Resets the top-bar flag and reinstalls this page's control cover, then moves the
                // player view back into the repost or media container.
                IReceiverGroup group = getPlayerController().getReceiverGroup();
                group.getGroupValue().putObject("controller_top_enable", false);
                group.removeReceiver("controller_cover");
                group.addReceiver("controller_cover", controlCover);
                if (BaseContentEntity.isRepostType(postEntity)) {
                    attachRepostContainer();
                } else {
                    attachMediaContainer();
                }
            }
        }
        isInFullScreen = false;
    }

    private void attachRepostContainer() {
        playerController.attach(repostMediaAttachView.getVideoContainer(), null);
    }

    private void attachMediaContainer() {
        playerController.attach(mediaAttachView.getVideoContainer(), null);
    }

    /**
     * The post is always fetched again, even when an entity came with the intent; the loading
     * dialog shows only when there is none. With this page's own player key, a video post starts
     * playing here after the enter animation.
     */
    private void loadPost() {
        if (postEntity == null) {
            presenter.loadVideo(postId);
            // With no entity yet, the loading state shows until onVideoLoaded binds the fetched post.
            showLoadingDialog();
        } else {
            presenter.loadVideo(postId);
        }
        if (!isPlayerKeyMismatch() && postEntity != null && isVideoPost()) {
            if (BaseContentEntity.isRepostType(postEntity)) {
                startPlayback(repostEntity, repostMediaAttachView);
            } else {
                startPlayback(postEntity, mediaAttachView);
            }
        }
    }

    /**
     * True when launch carried over another page's player key.
     */
    private boolean isPlayerKeyMismatch() {
        return !FormatUtils.isEqual(getKey(), playerKey);
    }

    /**
     * Opens the plain input dialog for a new comment on this post. Its send callback updates the
     * list, the bus and the count.
     */
    private void showCommentInput() {
        if (postEntity == null) {
            return;
        }
        io.github.prototypez.appjoint.AppJoint.service(SimpleCommentDialog.Factory.class)
                .create(postEntity.getItem_id(),
                        postEntity.getAuthorId(),
                        "",
                        null,
                        postEntity.getSubCtype(),
                        getReferer(),
                        PostDetailActivity.this::onInputCommentSent)
                .show(getSupportFragmentManager(), "InputCommentFragment");
    }

    private void onInputCommentSent(CommentEntity comment) {
        if (commentFragment != null) {
            commentFragment.addComment(comment);
        }
        LiveEventBus
                .get()
                .with(KEY_EVENT)
                .setValue(CommentEvent.createSendEvent(comment));
        postEntity.setComment(postEntity.getComment() + 1);
        postViewHolder.bindCounts();
    }

    /**
     * Attaches the shared player to an attach view's video container. A new data source, with the
     * entity stored in the group, is built only when the player has none. Otherwise null is passed
     * and the current source continues, which lets a carried-over player keep playing. GIFs get an
     * isLoop extra of 1.
     */
    private void startPlayback(PostEntity entity, PostMediaAttachView attachView) {
        // The isVideoPost check looks at the page's post, not at entity.
        if (entity == null
                || attachView == null
                || (!isVideoPost())) {
            return;
        }

        DataSource dataSource = null;
        if(!getPlayerController().hasDataSource()){
            dataSource = new DataSource(AppUtils.getVideoUrl(entity));
            getPlayerController().getReceiverGroup().getGroupValue().putObject("video_entity", entity);

            if (BaseContentEntity.isGifType(entity)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("isLoop", "1");
                dataSource.setExtra(map);
            }
        }

        // The container is cleared first so it holds only the player's view. needResumePlay is
        // reset, and the overlay controls hide during playback.
        attachView.getVideoContainer().removeAllViews();
        getPlayerController().attach(attachView.getVideoContainer(), dataSource);
        needResumePlay = false;
        attachView.setControlsVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // finishOrBack receives true unless the page was opened from the recommended list.
                finishOrBack(!isFromRecommended);
                break;
            case R.id.complete_user_layout:
            case R.id.header:
            case R.id.complete_header:
                if (postEntity == null) {
                    return;
                }
                UserProfileFragment.open(this, postEntity.getAuthor(), getReferer());
                break;
            case R.id.ivTitleMore:
                if (postEntity == null) {
                    return;
                }
                new ContentMoreMenu(this, postEntity, actionPresenter, statKeyProvider).show();
                break;
            case R.id.title_Follow:
                if (postEntity == null) {
                    return;
                }
                // Following needs a login. Without one, the login flow starts and nothing is
                // toggled.
                if (!UserManager.getInstance().isLoggedIn()) {
                    new LoginHelper(getReferer(), true).login(getContext());
                    return;
                }
                UserEntity author = postEntity.getAuthor();
                // The button stays disabled until the toggle reports success or failure, which
                // blocks repeat taps.
                followButton.setEnabled(false);
                new FollowHelper().toggleFollow(author, getReferer(), new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess(boolean followed) {
                        bindAuthor(author);
                        if (followed) {
                            ToastUtils.showShortAsync(R.string.thank_you_following);
                        }
                        followButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showShortAsync(R.string.failed_to_follow);
                        followButton.setEnabled(true);
                    }
                });
                break;
            case R.id.input_layout:
                showCommentInput();
                break;
        }
    }

    @Override
    public void onVideoLoaded(PostEntity post) {
        // Replaces the entity with the fetched one and works out isGif by the same rule as
        // readIntent, then rebinds. Existing attach views are reused, not rebuilt.
        this.postEntity = post;

        if (BaseContentEntity.isRepostType(postEntity) &&
                postEntity.getResourceItem() != null && postEntity.getResourceItem().getRepostData() != null) {
            isGif = BaseContentEntity.isGifType(postEntity.getResourceItem().getRepostData());
        } else {
            isGif = BaseContentEntity.isGifType(postEntity);
        }

        bindPost();
        hideLoadingDialog();
        // Opened by id to its comments: the bar closes once the post fills it (closing it in initViews had nothing to close).
        if (isToComment) {
            appBarLayout.setExpanded(false, false);
        }
    }

    @Override
    public void onVideoUnavailable() {
        // Returns once the activity is destroyed, so no dialog is shown on a closed page.
        if (isDestroyed2()) {
            return;
        }

        hideLoadingDialog();

        // The removal message appears in a dialog whose confirm button closes the page. The
        // failure is reported with the requested id.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_play_fail, null);
        TextView tv = view.findViewById(R.id.textView);
        tv.setText(R.string.post_be_remove);
        new androidx.appcompat.app.AlertDialog.Builder(this).setView(view)
                .setPositiveButton(R.string.confirm, this::onDialogConfirm)
                .show();

        new FeedReporter().reportViewDetailFail(postId, getReferer(), "");
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public String getRefererSuffix() {
        return "postdt";
    }

    /**
     * Sets the title nickname. The follow button shows only for an author who is not followed
     * (is_following 0) and is not the logged-in user.
     */
    private void bindAuthor(UserEntity author) {
        if (author == null) {
            return;
        }

        String nickname = postEntity.getAuthor().getNickname();
        nicknameView.setText(nickname);
        if (author.getIs_following() == 0 && !FormatUtils.isEqual(author.getUid(), UserManager.getInstance().getUid())) {
            followButton.setText("+ " + getContext().getString(R.string.follow));
            followButton.setVisibility(View.VISIBLE);
            followButton.setSelected(true);
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadError(String msg) {
        ToastUtils.showLongAsync(R.string.load_failed);
    }

    // Resumes a paused player while the header is mostly expanded, pauses it once collapsed.
    public void updateScrollState() {
        // With the 0.75 threshold, a scrollRatio of 0.5 resumes a paused player and 0.8 pauses a
        // playing one. While visible, any state other than paused is left alone.
        boolean playerVisible = scrollRatio < 0.75F;
        if (hasPlayer() && getPlayerController().hasDataSource()) {
            PlayerController controller = getPlayerController();
            if (playerVisible) {
                if (controller.getState() == IPlayer.STATE_PAUSED) {
                    controller.resume();
                }
            } else {
                if (controller.isPlaying()) {
                    controller.pause();
                }
            }
        }
    }
}
