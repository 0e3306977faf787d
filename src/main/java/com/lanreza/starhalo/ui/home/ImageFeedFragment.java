/*
 * Shows a two-column staggered grid of image posts for several list kinds chosen by the fragment
 * arguments: recommendation tabs, a collection page, pages keyed by uid or tagHash, a
 * recommended-user gallery and search. initData reads the arguments, derives a mode code, builds
 * the matching feed presenter and the adapter, then registers on EventBus. createAdapter and
 * createPresenter hand those two objects to the base list class. EventBus handlers keep rows in
 * step with like, follow, no-interest, scroll and load-more events coming from detail screens.
 * Exposure, click and page-load reporting goes through ExposureTracker, FeedReporter and
 * PageLoadDataEvent.
 */
package com.lanreza.starhalo.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.event.NoInterestEvent;
import com.lanreza.starhalo.helper.DuplicateFilter;
import com.lanreza.starhalo.helper.ExposureTracker;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.helper.ShareHelper;
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity;
import com.lanreza.starhalo.ui.detail.event.PageLoadDataEvent;
import com.lanreza.starhalo.ui.detail.event.PageLoadMoreEvent;
import com.lanreza.starhalo.ui.image.adapter.ImageFeedAdapter;
import com.lanreza.starhalo.ui.moment.ScrollEvent;
import com.lanreza.starhalo.ui.tag.OnKeywordSelectedListener;
import com.lanreza.starhalo.ui.user.FollowHelper;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.PageErrorView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageFeedFragment extends BaseListFragment<VideoEntity> implements
        BaseQuickAdapter.OnItemChildClickListener,
        FeedContract.FeedView, FeedConfig, HomeContract.View2, StatKeyProvider, OnKeywordSelectedListener {


    /**
     * Built in setupAdapter(Bundle) during initData. The event handlers check it for null because
     * events can arrive while it is unset.
     */
    private ImageFeedAdapter feedAdapter;
    private ContentActionPresenter likeHelper;
    private BaseFeedPresenter dataProvider;
    /**
     * Created in setupAdapter() after the RecyclerView exists. Any call to report() before that
     * point would hit null.
     */
    private ExposureTracker exposureTracker;
    private String topTab;
    private String botTab;

    /**
     * Set once in initData from the arguments. isRecommendFeed tests for 1 or -1 and isSearchMode
     * tests for 17.
     */
    private int mode;
    private String uid;
    private String tagHash;
    private String tagItemId;
    private boolean isCollectPage;
    private String contentLang;
    private String apiPath;
    private FeedReporter statsReporter;

    /**
     * Holds the last load-more request from a detail screen whose source matched. reportPageLoad
     * answers it once and then clears it.
     */
    private PageLoadMoreEvent pendingLoadMore;

    private String recItemId;
    private UserEntity recUser;
    private HomeContract.Presenter followPresenter;
    private View userHeaderView;

    private String searchKey;
    private Boolean isSearch;
    private Boolean isTabReco;
    /**
     * Makes reportHeaderExposure send its report at most once for this fragment instance.
     */
    private boolean headerReported;
    /**
     * The first three items passed to showRecUserVideos. Detail screens get them placed in front
     * of the adapter data, so positions must be shifted by their count.
     */
    private ArrayList<VideoEntity> headerVideos;


    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return createStaggeredLayoutManager();
    }

    /**
     * A non-empty apiPath makes initData choose mode -1, and isTabReco makes it pick
     * HomeFeedPresenter instead of BaseFeedPresenter.
     */
    public static ImageFeedFragment newRecommendInstance(String apiPath, String topTab, String botTab, String referer) {
        Bundle args = new Bundle();
        args.putString("top_tab", topTab);
        args.putString("bot_tab", botTab);
        args.putBoolean("isTabReco", true);
        setPrePageReferer(args, referer);
        args.putString("apiPath", apiPath);
        ImageFeedFragment fragment = new ImageFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * is_collect_page comes first in the mode chain in initData, so this page always gets mode 5.
     */
    public static ImageFeedFragment newCollectInstance(String referer) {
        Bundle args = new Bundle();
        args.putString("top_tab", "image");
        args.putString("bot_tab", "");
        args.putBoolean("is_collect_page", true);
        setPrePageReferer(args, referer);
        ImageFeedFragment fragment = new ImageFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * recItemId alone makes isRecUserPage true. Mode 14 and the follow presenter come into play
     * only when no earlier argument in the initData chain is set.
     */
    public static ImageFeedFragment newRecUserInstance(String itemId,
                                                       UserEntity recUser, String referer) {
        Bundle args = new Bundle();
        args.putString("recItemId", itemId);
        args.putParcelable("recUserInfo", recUser);
        setPrePageReferer(args, referer);
        ImageFeedFragment fragment = new ImageFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isSearch forces mode 17 even when the key is empty, unless an earlier argument in the
     * initData chain matches.
     */
    public static ImageFeedFragment newSearchInstance(String key, String referer) {
        Bundle args = new Bundle();
        args.putString("searchKey", key);
        args.putBoolean("isSearch", true);
        setPrePageReferer(args, referer);
        ImageFeedFragment fragment = new ImageFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The recommended-user page refreshes as soon as its view exists and also asks for the
        // follow data. Every other page starts loading from onStateRestored.
        if (!isNotRecItem()) {
            startRefresh();
            requestRecFollow();
        }
        view.setBackground(null);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made at the end of initData. The events still being posted would
        // otherwise reach a fragment with no view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public String getChannelName() {
        // Examples: a recommended-user page gives "rcm". apiPath set with topTab "Image" gives
        // "img". apiPath set with topTab "video" gives "video". No apiPath gives "img".
        if (isRecUserPage()) {
            return "rcm";
        }

        if (!TextUtils.isEmpty(apiPath) && !TextUtils.isEmpty(topTab)) {
            if ("image".equals(topTab.toLowerCase())) {
                return "img";
            }

            return topTab;
        }

        return "img";
    }


    public void onStateRestored(Bundle outBundle) {
        // When cached data has already refilled the adapter, the list is shown as it is. Search
        // pages are skipped here and load through startRefresh, for example from
        // onKeywordSelected.
        if (isNotRecItem() && feedAdapter.getData().isEmpty() && !isSearchMode()) {
            startRefresh();
            requestRecFollow();
        }

    }


    /**
     * Plain negation of isRecUserPage(). It is true on every page except the one built by
     * newRecUserInstance.
     */
    private boolean isNotRecItem() {
        return !isRecUserPage();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Flushes the pending exposure records when the page leaves the screen.
        exposureTracker.report();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The header report is put off while the page is hidden. Calling it here sends it once the
        // page becomes visible.
        reportHeaderExposure();
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        // Six dp of padding on the grid edges. On a screen with a density of 3 that is 18 px.
        int spacing = ScreenUtil.dpToPx(getActivity(), 6.0F);
        if (isRecUserPage()) {
            // Pushes the first grid row nearly a full screen down, leaving 12 dp of it showing.
            // For example, a 2000 px screen at density 3 gives 2000 - 36 = 1964 px. A translucent
            // status bar adds its own height on top.
            int paddingTop =ScreenUtil.getScreenHeight(getActivity()) -  ScreenUtil.dpToPx(getActivity(), 12.0F);
            if (StatusBarHelper.isTranslucent()) {
                paddingTop += ScreenUtil.getStatusBarHeight(getActivity());
            }
            recyclerView.setPadding(spacing, paddingTop, spacing, 0);
            // Moves the pull-to-refresh spinner so it starts at the padded top and ends 30 dp
            // below it. Without this it would appear hidden above the grid.
            refreshLayout.setProgressViewOffset(false, paddingTop, ScreenUtil.dpToPx(getActivity(), 30.0F) + paddingTop);
            recyclerView.setClipToPadding(false);
        } else {
            if(isSearchMode()){
                recyclerView.setPadding(spacing, spacing, spacing, 0);
            }else{
                recyclerView.setPadding(spacing,spacing,spacing,0);
            }
        }

        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);

        // Created here because onSupportInvisible and showListPage call report() on it. The provider
        // reads the adapter live, so positions follow the current data.
        exposureTracker = new ExposureTracker(recyclerView, new ExposureTracker.ItemDataProvider() {
            @Override
            public BaseContentEntity getItem(int position) {
                return (BaseContentEntity) feedAdapter.getItem(position);
            }

            @Override
            public int getItemCount() {
                return feedAdapter.getItemCount();
            }
        }, this);
    }

    private void setupAdapter(Bundle savedInstanceState) {

        // Each column is half of the screen width minus 4 dp. On a 1080 px screen at density 3
        // that is (1080 - 12) / 2 = 534 px.
        feedAdapter = new ImageFeedAdapter(getActivity(),
                (ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dpToPx(getActivity(), 4.0F)) / 2, getSource());

        // Refills the adapter from the saved state before it is configured. onStateRestored relies
        // on this to skip a reload when data came back.
        ListCacheManager.getInstance().restoreAdapterData(savedInstanceState, feedAdapter);

        if(isRecommendFeed()){
            feedAdapter.setShowLikeGuide(true);
        }

        if (isSearchMode()) {
            feedAdapter.setKeyword(searchKey);
            feedAdapter.setSearchMode(true);
        }

        feedAdapter.setSource(getTopTab(), getBotTab());

        feedAdapter.setOnLikeListener(new ImageFeedAdapter.OnLikeListener() {
            @Override
            public void onLike(VideoEntity content, boolean isAddLike) {
                // The presenter receives the state before the tap, which is why isAddLike is
                // negated. Only new likes are reported to statistics.
                likeHelper.onLikeStateChanged(content, !isAddLike, getSource());
                if (isAddLike) {
                    statsReporter.reportVideoListLike(content, ImageFeedFragment.this);
                }
            }
        });
        // Author avatars show only when the list is not keyed by a uid.
        feedAdapter.setShowAvatar(TextUtils.isEmpty(uid));
        feedAdapter.setLightTheme(isRecUserPage());
        feedAdapter.setShowFollowing(isRecommendFeed());
        feedAdapter.setOnItemChildClickListener(this);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        VideoEntity entity = feedAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.imageView:
                // The detail screen pages through the header images followed by the feed. The
                // tapped index is therefore shifted by the header count: with 3 header items, feed
                // item 0 opens at index 3.
                if (isRecUserPage()) {
                    ArrayList<VideoEntity> realList;
                    if (headerVideos != null) {
                        realList = new ArrayList<>(headerVideos);
                        realList.addAll(feedAdapter.getData());
                        position += headerVideos.size();  // account for the header images
                    } else {
                        // Passes the adapter's own data list cast to ArrayList, not a copy.
                        realList = (ArrayList<VideoEntity>) feedAdapter.getData();
                    }
                    ImageDetailV2Activity.start(getActivity(), getSource(), view, position, realList);
                } else {
                    ImageDetailV2Activity.start(getActivity(), entity, getSource(), view);
                }
                likeHelper.onLike(entity);

                statsReporter.reportListClickDetail(entity, this);
                statsReporter.reportCtrClick(entity, this);
                statsReporter.reportVideoListClick(entity, false, this);
                // Search clicks are reported only while a search keyword is set, so a search page
                // opened with an empty key sends none.
                if (!TextUtils.isEmpty(searchKey)) {
                    statsReporter.reportSearchResultClick(entity.getCtype(), searchKey, entity.getItem_id(), getStatKey());
                }
                break;
            case R.id.fl_share:
                // Shares the tapped item and passes likeHelper along for the share action.
                ShareHelper.shareToWhatsApp(getActivity(), entity, this, null,
                        "video_actionbar", likeHelper);
                break;
            case R.id.ivAvatar:
                // Opens the author's profile only when the row has an author and the fragment is
                // still attached to an activity.
                if (getActivity() != null && entity.getAuthor() != null) {
                    UserProfileFragment.open(getActivity(), entity.getAuthor(), getSource());
                }
                break;
        }
    }

    @Override
    public String getTopTab() {
        return topTab;
    }

    @Override
    public String getBotTab() {
        return botTab;
    }

    @Override
    public String getStatKey() {
        // Statistics use the same key as the page source.
        return getSource();
    }

    public boolean isRecommendFeed() {
        // Mode 1 is the default when no argument matches and -1 comes from apiPath. Both count as
        // recommendation feeds.
        return mode == 1 || mode == -1;
    }

    public boolean isRecUserPage() {
        // Depends only on recItemId, not on mode, so it can be true even when an earlier argument
        // picked a different mode.
        return !TextUtils.isEmpty(recItemId);
    }

    public boolean isSearchMode() {
        return mode == 17;
    }

    @Override
    public void showListPage(List<VideoEntity> data, boolean isRefresh, boolean isLastPage) {

        if (isRecommendFeed()) {
            // On recommendation feeds, duplicates are filtered out first. The last-page flag is
            // then recomputed from what remains, and the server's value is ignored. For example, a
            // page of 10 items that are all filtered out ends paging.
            DuplicateFilter.getSecondary().filter(data);
            if (data == null || data.isEmpty()) {
                isLastPage = true;
            } else {
                isLastPage = false;
            }
        }

        super.showListPage(data, isRefresh, isLastPage);

        // Passing isRefresh lets the tracker treat a refresh differently from an appended page.
        exposureTracker.report(isRefresh);

        // Forwards this page to a detail screen that is waiting on a load-more, if there is one.
        reportPageLoad(data, isLastPage, false);
        if (isRefresh && isSearchMode() && (data == null || data.isEmpty())) {
            new FeedReporter().reportSearchResultEmpty(getChannelName(), getSource());
        }
    }

    @Override
    public void showHistoryList(List<VideoEntity> data, boolean isRefresh,
                           boolean isLastPage, boolean addHead, boolean refreshFail) {


        // With addHead, the incoming items are dropped and paging stops, so nothing is added to
        // the list.
        if (addHead && data != null) {
            data.clear();
            isLastPage = true;
        }
        super.showListPage(data, isRefresh, isLastPage);

        exposureTracker.report(isRefresh);

        // After a refresh that leaves rows on screen, a toast tells the user there is nothing
        // newer.
        if (isRefresh) {
            if (feedAdapter.getData().size() > 0) {
                ToastUtils.showShort(getActivity(), R.string.no_more_data);
            }
        }
    }

    @Override
    public void showError(String errorInfo) {
        super.showError(errorInfo);
        // Answers a waiting detail screen with the error flag set, so it does not wait for a page
        // that will not come.
        reportPageLoad(null, false, true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        if (getArguments() != null) {
            topTab = getArguments().getString("top_tab", "");
            botTab = getArguments().getString("bot_tab", "");
            uid = getArguments().getString("uid");
            tagHash = getArguments().getString("tagHash");
            tagItemId = getArguments().getString("tagItemId");
            isCollectPage = getArguments().getBoolean("is_collect_page", false);
            contentLang = getArguments().getString("contentLang");
            apiPath = getArguments().getString("apiPath");
            recItemId = getArguments().getString("recItemId");
            recUser = (UserEntity) getArguments().getParcelable("recUserInfo");
            searchKey = getArguments().getString("searchKey");
            isSearch = getArguments().getBoolean("isSearch", false);
            isTabReco = getArguments().getBoolean("isTabReco", false);
        }

        // The first match wins in this order: collect, uid, tagHash, apiPath, recItemId, then
        // search. For example, a search key combined with an apiPath gives -1.
        mode = 1;
        if (isCollectPage) {
            mode = 5;
        } else if (!TextUtils.isEmpty(uid)) {
            mode = 8;
        } else if (!TextUtils.isEmpty(tagHash)) {
            mode = 11;
        } else if (!TextUtils.isEmpty(apiPath)) {
            mode = -1;
        } else if (!TextUtils.isEmpty(recItemId)) {
            mode = 14;
        } else if (!TextUtils.isEmpty(searchKey) || isSearch) {
            mode = 17;
        }


        if (mode == -1) {
            if (isTabReco) {
                dataProvider = new HomeFeedPresenter(this, apiPath, topTab, false);
            } else {
                dataProvider = new BaseFeedPresenter(this, apiPath, topTab);
            }
        } else if (mode == 14) {
            dataProvider = new BaseFeedPresenter(this, mode, recItemId);
            initFollowPresenter();
        } else {
            // All remaining modes share this constructor. Only search mode also receives the
            // keyword.
            dataProvider = new BaseFeedPresenter(this, mode, tagHash, contentLang, uid, tagItemId);
            if (isSearchMode()) {
                dataProvider.setSearchKeyword(searchKey);
            }
        }

        statsReporter = new FeedReporter();
        // The action presenter is labelled "search" or "feed" according to the mode.
        likeHelper = new ContentActionPresenter(getActivity(), isSearchMode() ? "search" : "feed");

        // Runs after dataProvider, statsReporter and likeHelper exist, since the adapter's
        // listeners call them later.
        setupAdapter(savedInstanceState);

        // Registered last, so events arrive only after the adapter and presenters are built.
        EventBus.getDefault().register(this);
    }

    @Override
    protected BaseQuickAdapter<VideoEntity, BaseViewHolder> createAdapter() {
        // Returns the adapter built in initData. It is null if called before initData.
        return feedAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        return dataProvider;
    }

    public StaggeredGridLayoutManager createStaggeredLayoutManager() {
        // Two vertical columns, matching the half-screen item width given to the adapter.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    
    @Override
    public void startRefresh() {
        super.startRefresh();

        // Jumps back to the top after a refresh starts. The null check covers calls made before
        // the view exists.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseContentEntity video) {

        // Skips events while the adapter is unset or the fragment is detached.
        if (feedAdapter == null || isDetached()) return;

        List<VideoEntity> data = feedAdapter.getData();

        for (int i = 0; i < data.size(); i++) {
            VideoEntity cur = data.get(i);
            // When the same object is already in the list it was changed in place, so the row only
            // needs to rebind.
            if (video == cur) {
                feedAdapter.setData(i, cur);
                break;
            } else if (video != cur && video.getItem_id().equals(cur.getItem_id())) {
                // A different copy of the same item has its like, favorite and comment state
                // copied over. The notify adds the header count because notifyItemChanged takes
                // adapter positions, not data indexes.
                cur.setIslike(video.isIslike());
                cur.setLike(video.getLike());
                cur.setClickFavorite(video.isClickFavorite());
                cur.setComment(video.getComment());
                feedAdapter.notifyItemChanged(i + feedAdapter.getHeaderLayoutCount());
                break;
            }
        }
    }

    /**
     * Runs on the main thread. It updates the entity fields only and does not notify the
     * adapter, so rows pick the change up when they next bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if (feedAdapter != null && !isDetached()) {
            List<VideoEntity> list = feedAdapter.getData();
            for (VideoEntity item : list) {
                // Each item by the followed user gets the event's follow type and follower value,
                // matched by uid.
                if (item.getAuthor() != null && FormatUtils.isEqual(item.getAuthor().getUid(), event.uid)) {
                    item.getAuthor().setIs_following(event.type);
                    item.getAuthor().setFollowers(event.action);
                }
            }
        }


        // The recommended user on the header is updated as well. Header items that have an author
        // get recUser itself as their author, so they share its follow state.
        if (recUser != null && FormatUtils.isEqual(recUser.getUid(), event.uid)) {
            recUser.setIs_following(event.type);
            recUser.setFollowers(event.action);

            if (headerVideos != null) {
                for (VideoEntity item : headerVideos) {
                    if (item.getAuthor() != null) {
                        item.setAuthor(recUser);
                    }
                }
            }

            // Posted rather than run in place. refreshFollowButton checks isDestroyed2 because it
            // may run after the fragment is gone.
            ExecutorHolder.post(() -> refreshFollowButton());
        }

    }

    private void refreshFollowButton() {
        if(isDestroyed2()) return;

        if (userHeaderView != null) {
            View btFollow = userHeaderView.findViewById(R.id.tvFollow);
            // Hidden when the user is already followed (value 1) and shown otherwise.
            btFollow.setVisibility(recUser.getIs_following() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    private void reportPageLoad(List<VideoEntity> data, boolean isEof, boolean isError) {
        // Does nothing unless a detail screen asked for more. It is called from both showListPage
        // and showError.
        if (pendingLoadMore == null) {
            return;
        }
        EventBus.getDefault().post(new PageLoadDataEvent(
                data, pendingLoadMore.source, isEof, isError));
        // Cleared so that later pages, such as a pull-to-refresh, are not sent to the detail
        // screen.
        pendingLoadMore = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageLoadMoreEvent loadMoreEvent) {

        if (loadMoreEvent == null || isDetached()) return;
        // Only requests tagged with this fragment's source trigger a load. Other feeds ignore
        // them.
        if (FormatUtils.isEqual(getSource(), loadMoreEvent.source)) {
            pendingLoadMore = loadMoreEvent;
            loadMore();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollEvent scrollEvent) {
        if (scrollEvent == null || isDetached()) return;
        if (FormatUtils.isEqual(getSource(), scrollEvent.source)) {
            // Detail index p equals header count plus data index i, and adapter position equals i
            // + 1 because of the single header view. With 3 header items, p - 2 gives the adapter
            // position: detail index 5 scrolls to 3.
            int offset = headerVideos != null ? headerVideos.size() - 1: 0;
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollEvent.position - offset);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoInterestEvent noInterestEvent) {
        if (feedAdapter != null && !isDetached()) {
            List<VideoEntity> list = feedAdapter.getData();
            // Removes the first row whose item id matches the content marked as not interesting.
            for (int i = 0; i < list.size(); i++) {
                VideoEntity video = feedAdapter.getItem(i);
                if (FormatUtils.isEqual(noInterestEvent.content.getItemId(), video.getItem_id())) {
                    feedAdapter.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved for restoreAdapterData in setupAdapter(Bundle).
        ListCacheManager.getInstance().saveAdapterData(outState, feedAdapter);
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // Picking the current keyword again does nothing and avoids a reload.
        if (FormatUtils.isEqual(keyword, searchKey)) {
            return;
        }
        searchKey = keyword;
        if (dataProvider != null) {
            dataProvider.setSearchKeyword(searchKey);
        }
        if (feedAdapter != null) {
            feedAdapter.setKeyword(searchKey);
            // Clears the old results at once so they do not stay on screen during the new request.
            feedAdapter.getData().clear();
            feedAdapter.notifyDataSetChanged();
        }
        startRefresh();
    }

    private void initFollowPresenter() {
        // Without recUser there is no follow presenter, and requestRecFollow then does nothing.
        if (recUser == null) {
            return;
        }
        followPresenter = new HomePresenter(this);
    }

    private void requestRecFollow() {
        // Runs only on the recommended-user page after initFollowPresenter has created the
        // presenter.
        if (followPresenter != null && recUser != null && recItemId != null) {
            followPresenter.requestItem(recUser.getUid(), recItemId);
        }
    }



    @Override
    public void showRecUserVideos(List<? extends VideoEntity> data) {
        // Fewer than three items leave the page without a header.
        if (data != null && data.size() >= 3) {

            headerVideos = new ArrayList<>(data.subList(0, 3));
            // The header is inflated and added once. Later calls reuse it and only refresh its
            // contents.
            if (userHeaderView == null) {
                userHeaderView = getLayoutInflater().inflate(R.layout.view_user_image_header, null);
                feedAdapter.addHeaderView(userHeaderView);
                recyclerView.scrollToPosition(0);
            }

            if (recUser != null) {
                TextView tvTitle = userHeaderView.findViewById(R.id.tvUsername);
                tvTitle.setText(getString(R.string.someone_s_gallery, recUser.getNickname()));

                TextView btFollow = userHeaderView.findViewById(R.id.tvFollow);
                btFollow.setText("+ " + getString(R.string.follow));
                // The follow button is hidden for the signed-in user's own gallery and for users
                // already followed.
                boolean isMe = ServiceLocator.get(UserService.class).isLoggedIn()
                        && FormatUtils.isEqual(recUser.getUid(), ServiceLocator.get(UserService.class).getUserId());
                btFollow.setVisibility((isMe || recUser.getIs_following() == 1)
                        ? View.GONE : View.VISIBLE);
                btFollow.setOnClickListener(v -> onFollowClick(btFollow, v));
            }

            // Images one and two open the detail screen and image three opens the profile, as
            // handled in onHeaderImageClick. Only the first two show view counts.
            View.OnClickListener imageClickListener = this::onHeaderImageClick;
            ImageView ivImage1 = userHeaderView.findViewById(R.id.imageView1);
            ImageView ivImage2 = userHeaderView.findViewById(R.id.imageView2);
            ImageView ivImage3 = userHeaderView.findViewById(R.id.imageView3);

            TextView tvViewCount1 = userHeaderView.findViewById(R.id.tv_view_count1);
            TextView tvViewCount2 = userHeaderView.findViewById(R.id.tv_view_count2);


            ivImage1.setOnClickListener(imageClickListener);
            ivImage2.setOnClickListener(imageClickListener);
            ivImage3.setOnClickListener(imageClickListener);

            tvViewCount1.setText(String.valueOf(data.get(0).getView()));
            tvViewCount2.setText(String.valueOf(data.get(1).getView()));


            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(
                    this, ivImage1, data.get(0).getImg(), AppUtils.getDarkThumbBgColor(0));
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(
                    this, ivImage2, data.get(1).getImg(), AppUtils.getDarkThumbBgColor(0));
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(
                    this, ivImage3, data.get(2).getImg(), AppUtils.getDarkThumbBgColor(0));

            // Also called from onSupportVisible. headerReported limits this to one report, sent only
            // while the page is visible.
            reportHeaderExposure();

        }
    }

    private void onFollowClick(TextView button, View view) {
        UserManager accountManager = UserManager.getInstance();

        if (!accountManager.isLoggedIn()) {
            // A signed-out user is sent to login and no follow request is made.
            new LoginHelper(getSource(), true).login(getActivity()); 
            return;
        }

        // Disabled while the request runs. Both callbacks enable it again, so repeated taps cannot
        // send duplicate toggles.
        button.setEnabled(false);
        new FollowHelper().toggleFollow(recUser, getSource(), new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess(boolean isFollowed) {
                button.setVisibility(isFollowed ? View.GONE : View.VISIBLE);
                if (isFollowed) {
                    ToastUtils.showShortAsync(R.string.thank_you_following);
                }
                button.setEnabled(true);
            }

            @Override
            public void onFailure() {
                ToastUtils.showShortAsync(R.string.failed_to_follow);
                button.setEnabled(true);
            }
        });
    }

    private void onHeaderImageClick(View view) {
        switch (view.getId()) {
            case R.id.imageView1:
            case R.id.imageView2:
                ArrayList<VideoEntity> list = new ArrayList<>(headerVideos);
                list.addAll(feedAdapter.getData());
                // Opens detail on the header images followed by the feed, starting at index 0 or
                // 1.
                ImageDetailV2Activity.start(getActivity(), getSource(), view
                        , view.getId() == R.id.imageView1 ? 0 : 1, list);
                if(recUser!=null && headerVideos.size()>=2){
                  int position = view.getId() == R.id.imageView1 ? 0 : 1;
                  new FeedReporter().reportMoreRcmClick(headerVideos.get(position).getItemId(),
                          "picture","imgdt",recUser.getUid(),getSource());
                }

                break;
            case R.id.imageView3:
                // The third image leads to the user's profile, tagged with the "image_more"
                // source.
                UserProfileFragment.openWithSource(getActivity(), recUser.getUid(),
                        getSource(), "image_more");
                if(recUser!=null && headerVideos.size()>=3){
                new FeedReporter().reportMoreRcmClick(headerVideos.get(2).getItemId(),
                        "picture","more",recUser.getUid(), getSource());
                }
                break;
        }
    }

    public void reportHeaderExposure(){
        // Sends the report only once there are header videos and a user, the page is visible, and
        // no earlier report has been sent.
        if(!headerReported && headerVideos!=null && recUser!=null && isSupportVisible()){
            new FeedReporter().reportMoreRcmShow(headerVideos,"picture",recUser.getUid(),getSource());
            headerReported = true;
        }
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override
    protected View getEmptyView() {
        if (isSearchMode()) {
            // Search pages get their own empty picture and text.
            return new CommonEmptyView(getActivity(), R.drawable.search_result_empty,
                    getString(R.string.search_result_empty));
        }
        return new CommonEmptyView(getActivity(), R.drawable.img_empty, getString(R.string.empty));
    }

    @Override
    protected View getPlaceholderView() {
        // A blank white view shown as the placeholder.
        View root = new View(getActivity());
        root.setBackgroundColor(0xFFFFFFFF);
        return root;
    }

    @Override
    public void onRecUserVideosFailed() {}

    @Override
    protected boolean isTrackingRefresh(){
        return true;
    }
}
