/*
 * Shows moment videos in a vertical list that snaps one item per screen, backed by a
 * MomentFeedCache entry looked up by dataKey. The factory methods fill the arguments, and
 * initArguments reads them to pick a source: one video (given, or fetched by id through
 * VideoDetailPresenter), a collection, a tag, an API path, a user, or the default feed. Pages from
 * the chosen presenter go through showListPage into renderList, which appends to both the cache
 * and the adapter. When scrolling settles, reportScrollPosition records the snapped item, posts a
 * ScrollEvent and informs the ContentSelectListener. onCreateView must run initArguments before
 * initViews, because initViews reads the cache and the flags that initArguments sets.
 */
package com.lanreza.starhalo.ui.moment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.publish.CommentDialog;
import com.ixnobex.feature.comment.publish.SimpleCommentDialog;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.event.NoInterestEvent;
import com.lanreza.starhalo.helper.DuplicateFilter;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.detail.VideoDetailContract;
import com.lanreza.starhalo.ui.detail.VideoDetailPresenter;
import com.lanreza.starhalo.ui.home.BaseFeedPresenter;
import com.lanreza.starhalo.ui.home.FeedConfig;
import com.lanreza.starhalo.ui.home.FeedContract;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.HomeFeedPresenter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.MomentLoadingView;
import com.lanreza.starhalo.ui.widget.SimpleLoadMoreView;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

import java.util.HashSet;
import java.util.List;

import io.github.prototypez.appjoint.AppJoint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the FeedView that presenters push pages and errors into, and passes itself as FeedConfig
 * and StatKeyProvider to the presenters and to FeedReporter.
 */
public class MomentDetailFragment extends PageTrackFragment implements View.OnClickListener, FeedContract.FeedView, FeedConfig, StatKeyProvider {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MomentDetailAdapter adapter;
    /**
     * Stays null in single-video mode, so every refresh and load-more path checks it before use.
     */
    private FeedContract.FeedPresenter loader;
    private VideoDetailContract.PostDetailPresenter detailLoader;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from "is_bot_tab", which none of the factory methods here set, so it is false unless
     * the arguments come from elsewhere; it enables pull-to-refresh, lazy first load, hides the
     * back button and clears the cache entry on destroy.
     */
    private boolean isBotTab;
    /**
     * Values set in initArguments: 3 default, 6 collection, 12 tag, -1 API path, 9 user;
     * isHomeFeed tests for 3 and -1.
     */
    private int feedType;
    private String uid;
    /**
     * Defaults to true when the argument is absent, so tag and API instances allow load-more.
     */
    private boolean canLoadMore;
    private MomentLoadingView loadingView;
    private boolean isSingle;
    private String dataKey;
    private VideoEntity videoEntity;
    private String videoItemId;
    /**
     * Shared cache entry: its entity list mirrors the loaded items (ads included), getPage is used
     * as the index of the current entity, and getTotal seeds the presenter's page.
     */
    private MomentFeedCache feed;
    private String tagHash;
    private String tagItemId;
    private String apiPath;
    private boolean isTabReco;
    private String cidExt;

    /**
     * Keeps one item per screen; findSnapView on it tells reportScrollPosition which item the user
     * stopped on.
     */
    private PagerSnapHelper snapHelper;

    /**
     * showAll becomes canLoadMore; a true showCollect selects the collection feed, which
     * initArguments checks before uid, so the uid is then ignored.
     */
    public static MomentDetailFragment newInstanceForUid(String uid, String dataKey, String prePageReferer, boolean showCollect, boolean showAll) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("data_key", dataKey);
        args.putBoolean("is_collect", showCollect);
        args.putBoolean("canLoadMore", showAll);
        setPrePageReferer(args, prePageReferer);
        MomentDetailFragment fragment = new MomentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The tag title travels under the "contentLang" key and is read back as tagTitle for the tag
     * presenter.
     */
    public static MomentDetailFragment newInstanceForTag(String tagHash, String tagTitle, String dataKey, String prePageReferer, String tagItemId) {
        Bundle args = new Bundle();
        args.putString("contentLang", tagTitle);
        args.putString("tag_hash", tagHash);
        args.putString("tag_item_id", tagItemId);
        args.putString("data_key", dataKey);
        setPrePageReferer(args, prePageReferer);
        MomentDetailFragment fragment = new MomentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MomentDetailFragment newInstanceForApi(String apiPath, boolean isTabReco, String dataKey, String prePageReferer) {
        Bundle args = new Bundle();
        args.putString("api_path", apiPath);
        args.putString("data_key", dataKey);
        args.putBoolean("isTabReco", isTabReco);
        setPrePageReferer(args, prePageReferer);
        MomentDetailFragment fragment = new MomentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no data_key, so initArguments falls back to getKey() for the cache entry.
     */
    public static MomentDetailFragment newInstanceForVideo(VideoEntity videoEntity, String prePageReferer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, prePageReferer);
        args.putBoolean("is_single", true);
        args.putParcelable("video_entity", videoEntity);
        MomentDetailFragment fragment = new MomentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * paramComment is stored as cidExt; when non-empty, the comment list dialog opens once the
     * video is known.
     */
    public static MomentDetailFragment newInstanceForSingleVideo(String vid, String paramComment, String prePageReferer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, prePageReferer);
        args.putBoolean("is_single", true);
        args.putString("videoItemId", vid);
        args.putString("cidExt", paramComment);
        MomentDetailFragment fragment = new MomentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getStatPage() {
        return "";
    }

    @Override
    public void showList(List<VideoEntity> list) {}

    @Override
    public String getReferrerSuffix() {
        return "momdt";
    }

    public String getPageType() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moment_detail, container, false);
        initArguments();
        initViews(view);
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Pauses playback, flushes the shown and clicked sets to FeedReporter, and lets the screen
     * sleep again while hidden.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        adapter.pauseCurrent();
        new FeedReporter().reportVideoListShow(shownItems, this);
        new FeedReporter().reportVideoListShowAll(clickedItems, this);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        adapter.resumeCurrent();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        if (isBotTab && adapter.getData().isEmpty()) {
            startRefresh();
        }
    }

    @Override
    public void startRefresh() {
        if (loader != null) {
            refreshLayout.setRefreshing(true);
            this.loader.loadFeed(true);
        }
    }

    @Override
    public void onDestroyView() {
        if (isSingle || isBotTab) {
            MomentFeedCache.remove(dataKey);
        }
        adapter.releaseAll();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Order matters: the video id is resolved first, then the cache key, then the cache entry,
     * which both the detail callback and the single-video setup below write into.
     */
    private void initArguments() {
        dataKey = getArguments().getString("data_key");
        uid = getArguments().getString("uid");
        tagHash = getArguments().getString("tag_hash");
        tagItemId = getArguments().getString("tag_item_id");
        apiPath = getArguments().getString("api_path");
        String tagTitle = getArguments().getString("contentLang");
        boolean showCollect = getArguments().getBoolean("is_collect");
        canLoadMore = getArguments().getBoolean("canLoadMore", true);
        isSingle = getArguments().getBoolean("is_single", false);

        videoEntity = getArguments().getParcelable("video_entity");
        videoItemId = getArguments().getString("videoItemId");
        isBotTab = getArguments().getBoolean("is_bot_tab", false);
        isTabReco = getArguments().getBoolean("isTabReco");
        cidExt = getArguments().getString("cidExt");

        // A given entity supplies the id used for failure reports when no explicit id was passed.
        if (TextUtils.isEmpty(videoItemId) && videoEntity != null) {
            videoItemId = videoEntity.getItem_id();
        }

        // Without a caller key the fragment's own key names the cache entry.
        if (TextUtils.isEmpty(dataKey)) {
            dataKey = getKey();
        }
        feed = MomentFeedCache.getOrCreate(dataKey);

        // The loaded-video callback writes to the adapter, which initViews creates right after
        // this method returns. It appends the video to cache and list, makes it current so
        // showCommentDialog can use it, then schedules a scroll report.
        detailLoader = new VideoDetailPresenter(new VideoDetailContract.PostDetailView<VideoEntity>() {
            @Override
            public void onVideoLoaded(VideoEntity content) {
                feed.addEntity(content);
                adapter.addData(content);
                ((BaseActivity)getActivity()).hideLoadingDialog();
                videoEntity = content;
                showCommentDialog();
                scheduleDelayedScroll();
            }

            @Override
            public void onVideoUnavailable() {
                // Skips the dialog when the fragment is already torn down.
                if (isDestroyed2()) return;
                ((BaseActivity)getActivity()).hideLoadingDialog();
                // Confirming the removal dialog finishes the hosting activity; the failure is
                // reported with the requested id.
                new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                        .setMessage(R.string.show_be_remove)
                        .setPositiveButton(R.string.confirm,  (dialogInterface, which) -> {
                                    onConfirm(dialogInterface, which);
                                }
                        ).show();

                new FeedReporter().reportViewDetailFail(videoItemId, getReferer(), "moment");
            }

            private void onConfirm(DialogInterface dialogInterface, int which) {
                getActivity().finish();
            }

            @Override
            public void onLoadError(String msg) {
                ToastUtils.showLongAsync(R.string.load_failed);
            }

            @Override
            public Context getContext() {
                return getActivity();
            }

            @Override
            public boolean isDestroyed2() {
                return MomentDetailFragment.this.isDestroyed2();
            }

            @Override
            public String getKey() {
                return MomentDetailFragment.this.getKey();
            }

            public String getReferer() {
                return MomentDetailFragment.this.getReferer();
            }
        });

        // Single mode clears the cache entry so it holds only this video; total 1 and page 0 make
        // getCurrentIndex point at the first item. For an id-only load the list stays empty until
        // onVideoLoaded appends the result.
        if (isSingle) {
            feed.clearEntities();
            if (videoEntity != null) {
                feed.addEntity(videoEntity);
            } else if (!TextUtils.isEmpty(videoItemId)) {
                detailLoader.loadVideo(videoItemId);
                ((BaseActivity)getActivity()).showLoadingDialog();
            }
            feed.setTotal(1);
            feed.setPage(0);
            // Acts only when the entity was passed in; for id loads, onVideoLoaded calls it again
            // after the fetch.
            showCommentDialog();
        }

        // Checks run in priority order: single, collection, tag, API path, user, default. Example:
        // uid "u1" with showCollect true yields feedType 6 and a presenter without the uid.
        feedType = 3;
        if (isSingle) {
            loader = null;
        } else if (showCollect) {
            feedType = 6;
            loader = new BaseFeedPresenter(this, this.feedType, "", "", "", "");
        } else if (!TextUtils.isEmpty(tagHash)) {
            feedType = 12;
            loader = new BaseFeedPresenter(this, feedType, tagHash, tagTitle, "", tagItemId);
        } else if (!TextUtils.isEmpty(apiPath)) {
            feedType = -1;
            if (isTabReco) {
                loader = new HomeFeedPresenter(this, apiPath, "", false);
            } else {
                loader = new BaseFeedPresenter(this, apiPath, "");
            }
        } else if (!TextUtils.isEmpty(uid)) {
            feedType = 9;
            loader = new BaseFeedPresenter(this, feedType, "", "", uid, "");
        } else {
            loader = new BaseFeedPresenter(this, feedType, "", "", "", "");
        }
        // Starting the presenter at the cached total makes the next load continue after the items
        // already in the cache.
        if (loader != null) loader.setPage(feed.getTotal());

        // Observing with the view lifecycle owner stops comment events once the view is destroyed.
        LiveEventBus.get()
                .with("key_comment_event", CommentEvent.class)
                .observe(getViewLifecycleOwner(), event -> {
                    onCommentEvent(event);
                });
    }

    private void onCommentEvent(CommentEvent event) {
        if (event == null) return;

        // Only jump-to-user events for the video currently shown open a profile. Events for other
        // videos are ignored.
        if (event.type == CommentEvent.TYPE_JUMP_USER) {
            if (event.userEntity != null && videoEntity != null
                    && FormatUtils.isEqual(videoEntity.getItem_id(), event.vid)) {
                UserProfileFragment.open(getActivity(), event.userEntity, getFromPage());
            }
        }
    }

    /**
     * Needs both a comment id from the arguments and a current video; the author uid is passed as
     * null when the video has no author.
     */
    private void showCommentDialog() {
        if (TextUtils.isEmpty(cidExt) || videoEntity == null) {
            return;
        }
        AppJoint.service(CommentDialog.Factory.class)
                .create(videoEntity.getItem_id(),
                        videoEntity.getAuthor() != null ? videoEntity.getAuthor().getUid() : null, cidExt,
                        null, videoEntity.getSubCtype(), getReferer())
                .show(getChildFragmentManager(), "CommentListDialog");
    }

    /**
     * The adapter's bottom offset uses the tab-bar height for the bottom tab and the detail
     * bottom-bar height otherwise.
     */
    private void initViews(View view) {
        View backButton = view.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.swipeLayout);
        loadingView = view.findViewById(R.id.momentLoadingView);

        view.findViewById(R.id.tvWriteComment).setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        adapter = new MomentDetailAdapter(this, this, isBotTab ?
                getResources().getDimensionPixelOffset(R.dimen.home_bottom_tab_height) :
                getResources().getDimensionPixelOffset(R.dimen.show_bot_height));
        // The intent extra defaults to true, so with no "noAnimShareView" extra autoStart is false
        // and playback starts disabled.
        boolean autoStart = !getActivity().getIntent().getBooleanExtra("noAnimShareView", true);
        adapter.setPlaybackEnabled(autoStart);
        adapter.bindToRecyclerView(recyclerView);
        backButton.setVisibility(isBotTab ? View.GONE : View.VISIBLE);
        if (isBotTab) {
            refreshLayout.setColorSchemeResources(R.color.base_color_accent);
            refreshLayout.setEnabled(true);
            // Places the refresh spinner just below the status bar and lets it travel to 64 dp.
            refreshLayout.setProgressViewOffset(false,
                    ScreenUtil.getStatusBarHeight(getActivity()), ScreenUtil.dpToPx(getActivity(), 64.0F));
            refreshLayout.setOnRefreshListener(() -> {
                onRefresh();
            });
        } else {
            refreshLayout.setEnabled(false);
        }

        // Load-more is wired only for multi-item feeds that allow it; the adapter asks the
        // presenter for the next page when two items remain.
        if (!isSingle && canLoadMore) {
            adapter.setPreLoadNumber(2);
            adapter.setLoadMoreView(new SimpleLoadMoreView());
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    if (loader != null)
                        loader.loadFeed(false);
                }
            }, recyclerView);
        } else {
            adapter.setEnableLoadMore(false);
        }
        // Cached entities are added before scrolling, so getCurrentIndex can find the current one
        // in the adapter.
        addVideos(feed.getEntities());

        // Reporting only on SCROLL_STATE_IDLE means each fling is counted once, after the snap
        // settles.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportScrollPosition();
                }
            }
        });

        layoutManager.scrollToPosition(getCurrentIndex());
        // Here the cache page is used directly as an adapter position, and it also sets
        // videoEntity to that item.
        markShown(feed.getPage());
        markClicked(feed.getPage());

        if (StatusBarHelper.isTranslucent()) {
            view.findViewById(R.id.flTitle).setPadding(0,
                    ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
        }

        // A listener set after this point misses the initial notification and only hears from
        // reportScrollPosition.
        if (contentListener != null) {
            contentListener.onContentSelected(
                    (BaseContentEntity) adapter.getItem(getCurrentIndex()));
        }
    }

    private void onRefresh() {
        if (loader != null) {
            loader.loadFeed(true);
        }
    }

    /**
     * Sets collapse repeat views of the same entity between flushes to FeedReporter.
     */
    HashSet<BaseContentEntity> shownItems = new HashSet<>();
    HashSet<BaseContentEntity> clickedItems = new HashSet<>();

    /**
     * Positions outside the adapter are ignored; besides recording the view it makes the item the
     * current video used by the comment button and comment-event filter.
     */
    private void markShown(int index) {
        if (index < 0 || index >= adapter.getData().size()) return;

        VideoEntity item = (VideoEntity) adapter.getItem(index);
        if (item != null) {
            shownItems.add(item);
        }
        videoEntity = item;
    }

    private void markClicked(int index) {
        if (index < 0 || index >= adapter.getData().size()) return;

        VideoEntity item = (VideoEntity) adapter.getItem(index);
        if (item != null) {
            clickedItems.add(item);
        }
    }

    /**
     * Finds the snapped item, records it, points the adapter's playback at it and broadcasts its
     * place. The ScrollEvent carries the cache index, which can differ from the adapter position
     * because ads are kept in the cache but skipped in the list.
     */
    private void reportScrollPosition() {
        if (isDestroyed2()) {
            return;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) return;

        final int position = layoutManager.getPosition(snapView);
        markShown(position);
        markClicked(position);
        adapter.scrollToPosition(position);
        // Example: cache [v1, ad, v2] and adapter [v1, v2]; snapped position 1 is v2, so the event
        // carries index 2. The page is 0 when no presenter exists.
        EventBus.getDefault().post(new ScrollEvent(feed.getEntities().indexOf(adapter.getItem(position)), dataKey, loader != null ? loader.getPage() : 0));
        if (contentListener != null) {
            contentListener.onContentSelected(
                    (BaseContentEntity) adapter.getItem(position));
        }
        // Stores the slide-guide flag once the snapped position differs from the one the cache
        // page maps to.
        final int curPosition = getCurrentIndex();
        if (curPosition != position) {
            SpUtils.putBoolean("SHOW_MOMENT_SLIDE_GUIDE", true);
        }
    }

    public boolean isHomeFeed() {
        return (feedType == 3 || feedType == -1) && !isSingle;
    }

    @Override
    public void showListPage(List<VideoEntity> video, boolean refresh, boolean hasNewData) {
        if (isHomeFeed()) {
            DuplicateFilter.getTertiary().filter(video);
            if (video == null || video.isEmpty()) {
                hasNewData = true;
            } else {
                hasNewData = false;
            }
        }
        renderList(video, refresh, hasNewData);
    }

    /**
     * Empties any list it receives and forces the end flag, so nothing is appended and load-more
     * stops.
     */
    public void onVideosLoadedMore(List<VideoEntity> video, boolean refresh, boolean hasNewData, boolean hasTab, boolean isMbyFull) {
        if (video != null) {
            video.clear();
            hasNewData = true;
        }
        renderList(video, refresh, hasNewData);
        if (refresh && adapter.getData().size() > 0) {
            ToastUtils.showShort(getActivity(), R.string.no_more_data);
        }
    }

    /**
     * A refresh releases the current player, empties cache and adapter, stops the spinner,
     * schedules a scroll report and returns to the top before the new page is added. A true
     * hasNewData calls loadMoreEnd, otherwise loadMoreComplete lets further pages load.
     */
    private void renderList(List<VideoEntity> video, boolean refresh, boolean hasNewData) {
        if (refresh) {
            adapter.releaseCurrent();
            feed.clearEntities();
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            scheduleDelayedScroll();
            recyclerView.scrollToPosition(0);
        }
        if (video != null && !video.isEmpty()) {
            feed.addEntities(video);
            addVideos(video);
        }
        if (hasNewData) {
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }

        new FeedReporter().reportVideoListShow(shownItems, this);
        new FeedReporter().reportVideoListShowAll(clickedItems, this);
    }

    /**
     * Ads are skipped here while feed.addEntities keeps them, which is why adapter positions and
     * cache indices can diverge.
     */
    private void addVideos(List<VideoEntity> video) {
        if (video == null || video.isEmpty()) {
            return;
        }
        for (VideoEntity entity : video) {
            if (VideoEntity.isAdType(entity)) {
                continue;
            }
            adapter.addData(entity);
        }
    }

    @Override
    public void showError(String msg) {
        adapter.loadMoreFail();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showLongAsync(R.string.load_failed);
        } else {
            ToastUtils.showLongAsync(msg);
        }
        refreshLayout.setRefreshing(false);
    }

    public String getFromPage() {
        return getReferer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            // Needs a current video and a registered SimpleCommentDialog factory; a posted comment
            // is handed back through onCommentPosted to the adapter.
            case R.id.tvWriteComment: {
                if (videoEntity == null) return;
                SimpleCommentDialog.Factory factory = AppJoint.service(SimpleCommentDialog.Factory.class);
                if (factory == null) return;
                factory.create(videoEntity.getItem_id(), videoEntity.getAuthor() != null ? videoEntity.getAuthor().getUid() : null, "",
                        null, videoEntity.getSubCtype(), getReferer(), this::onCommentPosted)
                        .show(getChildFragmentManager(), "InputCommentFragment");
                break;
            }
        }
    }

    private void onCommentPosted(CommentEntity comment) {
        adapter.bindComment(comment);
    }

    /**
     * Calls adapter.startCurrent and loadingView.subVoice; resumeVoice does the reverse pair. Each
     * call is null-guarded, so before initViews nothing happens.
     */
    public void pauseVoice() {
        if (adapter != null) adapter.startCurrent();
        if (loadingView != null) loadingView.subVoice();
    }

    public void resumeVoice() {
        if (adapter != null) adapter.stopCurrent();
        if (loadingView != null) loadingView.addVoice();
    }

    /**
     * Returns 0 when the cache is empty or its page is out of range; otherwise the adapter
     * position of the cached entity, which is -1 if that entity is absent from the adapter, such
     * as an ad. Example: entities [a, b, c], page 1 gives b's adapter position.
     */
    public int getCurrentIndex() {
        if (feed == null || feed.getEntities() == null || feed.getEntities().isEmpty() || feed.getPage() >= feed.getEntities().size() || feed.getPage() < 0)
            return 0;

        return adapter.getData().indexOf(feed.getEntities().get(feed.getPage()));
    }

    /**
     * A null argument fails on unboxing.
     */
    public void setLoading(Boolean loading) {
        if (loading) loadingView.startLoading();
        else loadingView.stopLoading();
    }

    /**
     * Returns -1 before the adapter exists.
     */
    public int getPlayingPosition() {
        if (adapter != null)
            return adapter.getPlayingPosition();
        return -1;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoInterestEvent event) {
        if (event == null || event.content == null) {
            return;
        }
        adapter.onEvent(event);
        if (feed != null) feed.getEntities().remove(event.content);
        scheduleDelayedScroll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if (event == null) return;
        int position = getPlayingPosition();
        VideoEntity followVideo = (VideoEntity) adapter.getItem(position);
        if (followVideo != null && followVideo.getAuthor() != null && FormatUtils.isEqual(event.uid, followVideo.getAuthor().getUid())) {
            followVideo.getAuthor().setIs_following(event.type);
            followVideo.getAuthor().setFollowers(event.action);
        }
    }

    /**
     * Deferring by 400 ms means the snapped view is looked up after pending adapter changes have
     * had a chance to lay out.
     */
    private void scheduleDelayedScroll() {
        recyclerView.postDelayed(this::onDelayedScroll, 400L);
    }

    private void onDelayedScroll() {
        reportScrollPosition();
    }

    /**
     * Optional host callback, notified from initViews and reportScrollPosition with the item now
     * in view.
     */
    ContentSelectListener contentListener;

    public void setContentListener(ContentSelectListener contentListener) {
        this.contentListener = contentListener;
    }

    public interface ContentSelectListener {
        void onContentSelected(BaseContentEntity content);
    }
}
