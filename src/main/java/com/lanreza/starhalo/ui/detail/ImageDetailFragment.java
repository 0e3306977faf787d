/*
 * Shows a horizontally paged list of image items, with the author, tags and action bar of the page
 * in view, and reports exposure and engagement. The list comes from newInstance or the "datas"
 * argument, and onViewCreated reads the arguments, binds the views and sets up a RecyclerView with
 * a PagerSnapHelper. When a scroll settles, onScrollSettled finds the new page, updates
 * currentVideo and currentPosition, refreshes the overlay, schedules a delayed report and preloads
 * the next images. More items are requested over EventBus with this page's tag and come back as
 * PageLoadDataEvent. EventBus registration spans onCreateView to onDestroyView, where the
 * collected exposures are flushed.
 */
package com.lanreza.starhalo.ui.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.widget.CustomProgressBar;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.ui.detail.adapter.ImageDetailAdapter;
import com.lanreza.starhalo.ui.detail.event.PageLoadDataEvent;
import com.lanreza.starhalo.ui.detail.event.PageLoadMoreEvent;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.moment.ScrollEvent;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.ui.user.FollowHelper;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.LightOperaHoriView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageDetailFragment extends PageTrackFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    private ImageDetailAdapter adapter;

    private LightOperaHoriView operaView;
    private HeadView avatarView;
    private TextView usernameView;
    private TextView followView;
    private TextView videoIdView;
    private FlexboxLayout flexboxLayout;
    private CustomProgressBar progressBar;
    private View backView;

    private List<VideoEntity> videos;
    private int initialPosition;
    private String pageTag;
    private VideoEntity currentVideo;
    private int currentPosition;

    private ContentActionPresenter statsReporter;
    private FeedReporter actionHelper;

    /**
     * Items that were the settled page at least once; being sets, they hold each item only once,
     * and both are sent as list-show reports in onDestroyView and before new data is appended.
     */
    HashSet<BaseContentEntity> exposedVideos = new HashSet<>();
    HashSet<BaseContentEntity> exposedEntities = new HashSet<>();

    /**
     * Stat parameters passed to the reporters: the referer follows this fragment's own, while the
     * stat key and value are empty strings.
     */
    private StatKeyProvider statsParams = new StatKeyProvider() {
        @Override
        public String getReferer() {
            return ImageDetailFragment.this.getReferer();
        }

        @Override
        public String getStatKey() {
            return "";
        }

        @Override
        public String getStatValue() {
            return "";
        }
    };

    // Preload dedup
    private HashSet preloadedUrls = new HashSet<>();
    /**
     * A failed preload removes its URL from the dedup set so a later settle can try that image
     * again; returning false leaves Glide's normal handling in place.
     */
    private RequestListener<Drawable> preloadListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                    boolean isFirstResource) {
            preloadedUrls.remove(model);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target,
                                       DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    /**
     * Kept in a field so the same Runnable instance can be removed from the handler before
     * reposting and on destroy.
     */
    private Runnable delayedReportTask = () -> reportCurrentVideo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so EventBus events are handled only
        // while the view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_image_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initArguments();
        bindViews(view);
        updateContentViews();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // A report still pending when the view goes would otherwise run after the page is torn
        // down.
        ExecutorHolder.getHandler().removeCallbacks(delayedReportTask);
        new FeedReporter().reportVideoListShow(exposedVideos, this.statsParams);
        new FeedReporter().reportVideoListShowAll(exposedEntities, this.statsParams);
        super.onDestroyView();
    }

    private void initArguments() {
        if (getArguments() != null) {
            // newInstance assigns the list to the field directly, so the "datas" argument is read
            // only when the field has not been set that way.
            if (videos == null) {
                this.videos = getArguments().getParcelableArrayList("datas");
            }
            // currentPosition starts equal to initialPosition, which is why the next lines can
            // index with either; an out-of-range position leaves currentVideo null and the overlay
            // hidden.
            currentPosition = initialPosition = getArguments().getInt("pos", 0);
            pageTag = getArguments().getString("fromPageTag");
            if (videos != null && currentPosition >= 0 && currentPosition < videos.size()) {
                currentVideo = videos.get(initialPosition);
            }
        }
        statsReporter = new ContentActionPresenter(getActivity(), "detail");
        actionHelper = new FeedReporter();
        // The observer is bound to the view lifecycle, so it must be attached after the view
        // exists and goes away with it.
        LiveEventBus.get().with("key_comment_event", CommentEvent.class)
                .observe(getViewLifecycleOwner(), event -> handleCommentEvent(event));
    }

    private void handleCommentEvent(com.ixnobex.feature.comment.publish.entity.CommentEvent event) {
        if (event == null) return;
        // Only jump-to-user events for the item now on screen open a profile; events for other
        // item ids or without a user are ignored.
        if (event.type == CommentEvent.TYPE_JUMP_USER) {
            if (currentVideo == null) return;
            if (!FormatUtils.isEqual(event.vid, currentVideo.getItem_id())) return;
            if (event.userEntity == null) return;
            UserProfileFragment.open(getActivity(), event.userEntity, getReferer());
        }
    }

    private void bindViews(View rootView) {
        operaView = rootView.findViewById(R.id.llOperaView);
        avatarView = rootView.findViewById(R.id.ivAvatar);
        usernameView = rootView.findViewById(R.id.tvUsername);
        followView = rootView.findViewById(R.id.tvFollow);
        videoIdView = rootView.findViewById(R.id.tvVideoId);
        flexboxLayout = rootView.findViewById(R.id.flexbox);
        progressBar = rootView.findViewById(R.id.progress);
        backView = rootView.findViewById(R.id.ivBack);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        avatarView.setOnClickListener(this);
        usernameView.setOnClickListener(this);
        followView.setOnClickListener(this);
        rootView.findViewById(R.id.ivMore).setOnClickListener(this);

        setupRecyclerView();

        // Under a translucent status bar the back button would sit beneath the bar, so its top
        // margin is set to the bar's height.
        if (StatusBarHelper.isTranslucent()) {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) backView.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getActivity());
        }
        backView.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        // A horizontal list plus PagerSnapHelper makes swipes snap to one item at a time, which
        // lets findSnapView return the single page in view.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        adapter = new ImageDetailAdapter(this, videos);
        adapter.setAutoPlayPosition(initialPosition);
        // The launching intent's "hasAnimShareView" flag decides whether auto play at the initial
        // position is held pending.
        adapter.setPendingAutoPlay(getActivity().getIntent().getBooleanExtra("hasAnimShareView",
                false));
        adapter.bindToRecyclerView(recyclerView);

        // The list opens at the tapped item rather than at item 0.
        layoutManager.scrollToPosition(initialPosition);

        // Loading more is turned off when the list is null or holds exactly one item; an empty but
        // non-null list does not count as single, so loading more stays on.
        if (isSingleItem()) {
            adapter.setEnableLoadMore(false);
        } else {
            adapter.setEnableLoadMore(true);
            adapter.setPreLoadNumber(2);
            adapter.setLoadMoreView(new LoadMoreView() {
                @Override
                public int getLayoutId() {
                    return R.layout.image_detail_load_more;
                }

                @Override
                protected int getLoadingViewId() {
                    return R.id.load_more_loading_view;
                }

                @Override
                protected int getLoadFailViewId() {
                    return R.id.load_more_load_fail_view;
                }

                @Override
                protected int getLoadEndViewId() {
                    return R.id.load_more_load_end_view;
                }
            });
            // requestLoadMore does not fetch anything itself: it posts a PageLoadMoreEvent
            // carrying pageTag, and the answer comes back through onEvent(PageLoadDataEvent).
            adapter.setOnLoadMoreListener(() -> requestLoadMore(), recyclerView);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is handled, so a page change is processed once the snap has
                // finished rather than on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollSettled();
                }
            }
        });
    }

    private void requestLoadMore() {
        EventBus.getDefault().post(new PageLoadMoreEvent(pageTag));
    }

    /**
     * Runs when scrolling stops and again 200 ms after new data arrives; it returns early when the
     * snapped page is unchanged, so the reports below fire only on real page changes.
     */
    private void onScrollSettled() {
        if (isDestroyed2()) return;

        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) return;

        int newPosition = layoutManager.getPosition(snapView);
        if (newPosition == currentPosition) return;

        // A position beyond the adapter data leaves currentVideo null, which hides the author and
        // tag views.
        if (newPosition >= 0 && newPosition < adapter.getData().size()) {
            VideoEntity nextVideo = adapter.getItem(newPosition);
            currentVideo = nextVideo;
        } else {
            currentVideo = null;
        }

        // Must run before currentPosition is overwritten, since the swipe direction compares the
        // old and new index.
        reportVideoSwitch(currentPosition, newPosition, currentVideo);

        currentPosition = newPosition;
        updateContentViews();

        if (currentVideo != null) {
            exposedVideos.add(currentVideo);
            exposedEntities.add(currentVideo);
        }

        // Report the item once it has stayed on screen for the configured minimum time
        ExecutorHolder.getHandler().removeCallbacks(delayedReportTask);
        // Removing before posting restarts the timer on each page change, so only a page that
        // stays in view the whole time gets reported; with the value 2 the delay is 2 × 1000 =
        // 2000 ms.
        ExecutorHolder.getHandler().postDelayed(delayedReportTask,
                getMinDisplayTime() * 1000);

        // Posts the newly shown position, tagged with pageTag, to EventBus subscribers.
        EventBus.getDefault().post(new ScrollEvent(currentPosition, pageTag, 0));
        preloadNeighbors(currentPosition);
    }

    private int getMinDisplayTime() {
        // Minimum display time in seconds, read from remote config with 2 as the default passed
        // in.
        return RemoteConfig.INSTANCE.getConfig("buss", "ctr_mintime")
                .getInt("image", 2);
    }

    private void preloadNeighbors(int position) {
        if (position >= 0 && position < adapter.getData().size()) {
            int loadCount = 0;
            // Preloads the large images of up to three items after the current one, stopping at
            // the end of the list; e.g. at position 5 in a list of 7, only item 6 is loaded.
            for (int i = position + 1; i < adapter.getData().size() && loadCount < 3;
                 i++, loadCount++) {
                VideoEntity video = adapter.getItem(i);
                // URLs already requested are skipped, so swiping back and forth does not request
                // them again.
                if (!preloadedUrls.contains(video.getImg_big())) {
                    Glide.with(this)
                            .load(video.getImg_big())
                            .listener(preloadListener)
                            .preload();
                    preloadedUrls.add(video.getImg_big());
                }
            }
        }
    }

    private void reportCurrentVideo() {
        // Runs from the delayed task, when currentVideo is the page that stayed in view; with no
        // current item nothing is reported.
        if (currentVideo == null) return;
        statsReporter.onLike(currentVideo);
        actionHelper.reportEffectiveView(currentVideo, statsParams);
        actionHelper.reportValidShow(currentVideo, statsParams);
        actionHelper.reportListClickDetailWithType(currentVideo, statsParams, true);
    }

    public void reportVideoSwitch(int oldIndex, int newIndex, VideoEntity video) {
        // An old index of -1, or a missing reporter, skips the report; the direction is "right"
        // when the index grows, e.g. 2 to 3, and "left" otherwise.
        if (oldIndex == -1 || actionHelper == null) return;
        actionHelper.reportSwipe(getReferer(), video != null ? video.getItem_id() : "",
                newIndex > oldIndex ? "right" : "left");
    }

    private void updateContentViews() {
        // With no item, the action bar gets an empty VideoEntity and the author and tag views are
        // hidden while keeping their space.
        if (currentVideo == null) {
            operaView.bindData(new VideoEntity(), statsReporter, statsParams);
            flexboxLayout.setVisibility(View.INVISIBLE);
            usernameView.setVisibility(View.INVISIBLE);
            followView.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
            return;
        }

        flexboxLayout.setVisibility(View.VISIBLE);
        usernameView.setVisibility(View.VISIBLE);
        followView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.VISIBLE);

        if (currentVideo.getAuthor() != null) {
            avatarView.bindData(currentVideo.getAuthor().getMidAvatar(),
                    currentVideo.getAuthor().getVerified());
            String username = currentVideo.getAuthor().getNickname();
            usernameView.setText(username);
            updateFollowButton(currentVideo.getAuthor());
            followView.setEnabled(true);
        }

        // With no tags the row is removed from the layout; otherwise it is cleared first so tag
        // views from the previous page do not remain.
        if (currentVideo.getNtags() == null || currentVideo.getNtags().isEmpty()) {
            flexboxLayout.setVisibility(View.GONE);
        } else {
            flexboxLayout.removeAllViews();
            for (TagChildEntity tag : currentVideo.getNtags()) {
                flexboxLayout.addView(createTagView(tag));
            }
        }

        operaView.bindData(currentVideo, statsReporter, statsParams);

        if (CommonFlags.flagOne) {
            videoIdView.setText(currentVideo.getDebug_info());
            videoIdView.setVisibility(View.VISIBLE);
        } else {
            videoIdView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isSingleItem() {
        return videos == null || videos.size() == 1;
    }

    private void updateFollowButton(UserEntity user) {
        if (user == null) return;
        // The follow button shows only for an author not yet followed who is not the logged-in
        // user; otherwise it is removed from the layout.
        if (user.getIs_following() == 0 && !FormatUtils.isEqual(user.getUid(),
                UserManager.getInstance().getUid())) {
            followView.setText("+ " + getString(R.string.follow));
            followView.setVisibility(View.VISIBLE);
            followView.setSelected(true);
        } else {
            followView.setVisibility(View.GONE);
        }
    }

    private View createTagView(final TagChildEntity tag) {
        View tagView = AppUtils.createAccentTextView(getActivity(), tag.getTag(), true);
        tagView.setOnClickListener(v -> onTagClick(tag, v));
        return tagView;
    }

    /**
     * Opens the topic home in the current item's language and records the tag click against that
     * item.
     */
    private void onTagClick(TagChildEntity tag, View view) {
        if (currentVideo == null) return;
        TopicHomeFragment.openTopicHomeWithReferer(view.getContext(), tag, currentVideo.getLang(),
                getReferer());
        new FeedReporter().reportTagClickForEntity(currentVideo, tag, this.statsParams, "other");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAvatar:
            case R.id.tvUsername:
                if (currentVideo == null) return;
                UserProfileFragment.open(AppUtils.findActivity(view),
                        currentVideo.getAuthor(), statsParams.getReferer());
                break;
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            case R.id.ivMore:
                operaView.moreClick();
                break;
            case R.id.tvFollow:
                if (currentVideo == null) return;
                // Following needs a logged-in user, so without one the login flow starts and no
                // follow request is sent.
                if (!UserManager.getInstance().isLoggedIn()) {
                    new LoginHelper(getReferer(), true).login(getActivity());
                    return;
                }
                UserEntity userEntity = currentVideo.getAuthor();
                // Disabled while the request is in flight to block repeat taps; both callbacks
                // enable it again.
                followView.setEnabled(false);
                new FollowHelper().toggleFollow(userEntity, this.statsParams.getReferer(),
                        new FollowHelper.FollowCallback() {
                            @Override
                            public void onSuccess(boolean toFollow) {
                                // Redraws the button from the author's following state and thanks
                                // the user only when the action was a follow.
                                updateFollowButton(userEntity);
                                if (toFollow) {
                                    ToastUtils.showShortAsync(R.string.thank_you_following);
                                }
                                followView.setEnabled(true);
                            }

                            @Override
                            public void onFailure() {
                                ToastUtils.showShortAsync(R.string.failed_to_follow);
                                followView.setEnabled(true);
                            }
                        });
                break;
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Hides every overlay view and the progress bar before handing back handling to the base
        // class.
        operaView.setVisibility(View.INVISIBLE);
        flexboxLayout.setVisibility(View.INVISIBLE);
        avatarView.setVisibility(View.INVISIBLE);
        backView.setVisibility(View.INVISIBLE);
        usernameView.setVisibility(View.INVISIBLE);
        followView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        return super.onBackPressedSupport();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageLoadDataEvent event) {
        // Events for other pages are dropped: pageTag must match the event's cursor field.
        if (event == null || isDetached()) return;
        if (!FormatUtils.isEqual(pageTag, event.cursor)) return;

        if (event.videos != null) {
            // Exposures collected so far are reported before the new items are appended, and
            // ad-type items are skipped.
            new FeedReporter().reportVideoListShow(exposedVideos, this.statsParams);
            new FeedReporter().reportVideoListShowAll(exposedEntities, this.statsParams);
            for (VideoEntity video : event.videos) {
                if (VideoEntity.isAdType(video)) continue;
                adapter.addData(video);
            }
        }

        // Sets the adapter's load-more state from the event flags: refresh calls loadMoreEnd,
        // hasMore calls loadMoreFail, and anything else calls loadMoreComplete.
        if (event.refresh) {
            adapter.loadMoreEnd(true);
        } else if (event.hasMore) {
            adapter.loadMoreFail();
        } else {
            adapter.loadMoreComplete();
        }

        // Waits 200 ms so the list can lay out the new items before the snapped page is checked
        // again.
        recyclerView.postDelayed(() -> checkCurrentVisible(), 200);
    }

    private void checkCurrentVisible() {
        onScrollSettled();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if (event == null || adapter.getData() == null) return;
        for (int i = 0; i < adapter.getData().size(); i++) {
            VideoEntity entity = (VideoEntity) adapter.getData().get(i);
            if (entity.getAuthor() == null) continue;
            if (FormatUtils.isEqual(event.uid, entity.getAuthor().getUid())) {
                entity.getAuthor().setIs_following(event.type);
                entity.getAuthor().setFollowers(event.action);
                if (currentVideo == entity) {
                    updateFollowButton(currentVideo.getAuthor());
                } else {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * True while the page in view is still the one the screen opened on.
     */
    public boolean isAtInitialPosition() {
        return currentPosition == initialPosition;
    }

    @Override
    public String getReferrerSuffix() {
        return "imgdt";
    }

    /**
     * The list is set on the instance rather than in the arguments; only the position, page tag
     * and referer go into the Bundle.
     */
    public static ImageDetailFragment newInstance(ArrayList<VideoEntity> entities, int position,
                                                  String from, String pageTag) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        fragment.videos = entities;
        args.putInt("pos", position);
        args.putString("fromPageTag", pageTag);
        PageTrackFragment.setPrePageReferer(args, from);
        fragment.setArguments(args);
        return fragment;
    }
}
