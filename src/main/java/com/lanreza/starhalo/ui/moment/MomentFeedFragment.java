/*
 * Shows a two-column staggered grid of moment videos from one of several sources: default,
 * collected, user, tag, API path or search. initData reads the arguments, picks a feed type and a
 * presenter, and then builds the adapter over a per-instance MomentFeedCache list. createAdapter
 * and createPresenter return the objects built there. Tapping an item's image stores its position
 * and the presenter page in that cache and opens the detail screen with the cache key; a
 * ScrollEvent carrying the same key brings a position and page back. EventBus events keep like,
 * comment and follow fields in step, and saved state passes the loaded list through
 * ListCacheManager.
 */
package com.lanreza.starhalo.ui.moment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.helper.DuplicateFilter;
import com.lanreza.starhalo.helper.ExposureTracker;
import com.lanreza.starhalo.helper.ShareHelper;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.ui.home.BaseFeedPresenter;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.FeedConfig;
import com.lanreza.starhalo.ui.home.FeedContract;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.HomeFeedPresenter;
import com.lanreza.starhalo.ui.home.ListCacheManager;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.tag.OnKeywordSelectedListener;
import com.lanreza.starhalo.ui.user.UserProfileFragment;
import com.lanreza.starhalo.ui.widget.PageErrorView;
import com.lanreza.starhalo.ui.widget.SpacingItemDecoration;
import com.lanreza.starhalo.ui.widget.StaggeredGridSpacingItemDecoration;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentFeedFragment extends BaseListFragment<VideoEntity>
        implements BaseQuickAdapter.OnItemChildClickListener, FeedContract.FeedView, FeedConfig, StatKeyProvider, OnKeywordSelectedListener {

    private BaseFeedPresenter presenter;
    private MomentFeedAdapter feedAdapter;
    private int feedType;
    private String topTab;
    private String botTab;

    private StaggeredGridLayoutManager layoutManager;
    private ExposureTracker exposureHelper;
    private String contentLang;
    private String uid;
    private boolean isCollectPage;
    private MomentFeedCache feedCache;
    private String cacheKey;
    private String tagHash;
    private String tagItemId;
    private String apiPath;
    private String searchKey;
    private boolean isSearch;
    private boolean isTabReco;

    private FeedReporter actionTracker;

    /**
     * Collected-moments feed. initData checks the is_collect_page flag first, so it gets type 6
     * whatever other arguments are set.
     */
    public static MomentFeedFragment newCollectInstance(String pre) {
        Bundle args = new Bundle();
        args.putString("top_tab", "moment");
        args.putString("bot_tab", "");
        args.putBoolean("is_collect_page", true);
        setPrePageReferer(args, pre);

        MomentFeedFragment fragment = new MomentFeedFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Feed loaded from an API path; isTabReco makes initData use HomeFeedPresenter instead of
     * BaseFeedPresenter.
     */
    public static MomentFeedFragment newTabInstance(String path, String top, String bot, String pre) {
        Bundle args = new Bundle();
        args.putString("top_tab", top);
        args.putString("bot_tab", bot);
        args.putString("api_path", path);
        args.putBoolean("isTabReco", true);
        setPrePageReferer(args, pre);

        MomentFeedFragment fragment = new MomentFeedFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /** Topic feed (type 12): the moments of one tag, read by initData from these arguments. */
    public static MomentFeedFragment newTagInstance(String tagHash, String contentLang, String pre, String tagItemId) {
        Bundle args = new Bundle();
        args.putString("tagHash", tagHash);
        args.putString("contentLang", contentLang);
        args.putString("tagItemId", tagItemId);
        setPrePageReferer(args, pre);

        MomentFeedFragment fragment = new MomentFeedFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Search feed. isSearch alone selects type 18 even with an empty key. onLazyInitView never
     * starts a load for search feeds; onKeywordSelected does.
     */
    public static MomentFeedFragment newSearchInstance(String key, String pre) {
        Bundle args = new Bundle();
        args.putString("searchKey", key);
        args.putBoolean("isSearch", true);
        setPrePageReferer(args, pre);

        MomentFeedFragment fragment = new MomentFeedFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override protected void setupAdapter() {
        // createLayoutManager returns this field, so it is set before the base setup runs.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        super.setupAdapter();
        // Search results get plain 12dp spacing; every other feed gets 2dp staggered-grid spacing
        // for two columns.
        if (isSearchFeed()) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(ScreenUtil.dpToPx(getActivity(), 12.0F)));
        } else {
            recyclerView.addItemDecoration(new StaggeredGridSpacingItemDecoration(2, ScreenUtil.dpToPx(getActivity(), 2.0F), false));
        }
        // The tracker reads items through the adapter by position, so it sees whatever the adapter
        // holds at that moment.
        exposureHelper = new ExposureTracker(recyclerView, new ExposureTracker.ItemDataProvider() {
            @Override
            public BaseContentEntity getItem(int pos) {
                return feedAdapter.getItem(pos);
            }

            @Override public int getItemCount() {
                return feedAdapter.getItemCount();
            }
        }, this);
    }

    @Override public RecyclerView.LayoutManager createLayoutManager() {
        return layoutManager;
    }

    /**
     * Refills the cache from a list parked in ListCacheManager by onSaveInstanceState, then builds
     * the adapter over the cache's own list.
     */
    private void restoreFeed(Bundle bundle) {
        if (bundle != null) {
            String cachedKey = bundle.getString("feed_cache_key");
            List<VideoEntity> saved = ListCacheManager.getInstance().getCachedList(cachedKey);
            // The parked entry is dropped right after one read; addEntities ignores a null result.
            ListCacheManager.getInstance().removeCachedList(cachedKey);
            feedCache.addEntities(saved);
        }

        // Half the screen width after 4dp of gaps. For example, a 1080px screen at 3px per dp
        // gives (1080 - 12) / 2 = 534px per column.
        int columnWidth = (ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dpToPx(getActivity(), 4.0F)) / 2;
        feedAdapter = new MomentFeedAdapter(getActivity(), columnWidth, feedCache.getEntities(), getReferer());
        if (isSearchFeed()) {
            feedAdapter.setKeyword(searchKey);
            feedAdapter.setShowTags(true);
        }
        // Avatars are shown only when the feed is not a single user's, that is, when uid is empty.
        feedAdapter.setAvatarVisible(TextUtils.isEmpty(uid));
        feedAdapter.setShowFollowBadge(isDefaultOrApiPathFeed());
        feedAdapter.setOnItemChildClickListener(this);
    }

    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        VideoEntity item = feedAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.fl_share:
                ShareHelper.shareToWhatsApp(getActivity(),
                        item,
                        this,
                        null,
                        "video_actionbar",
                        new ContentActionPresenter(getActivity(),
                                isSearchFeed() ? "search" : "feed"));
                break;
            case R.id.imageView:
                // The clicked position and the presenter's current page are stored in the shared
                // cache before cacheKey is handed to the detail launch. A ScrollEvent whose source
                // equals cacheKey later returns a position and a page.
                feedCache.setPage(position);
                feedCache.setTotal(presenter.getPage());
                MomentDetailActivity.launch(getActivity(),
                        uid,
                        cacheKey,
                        isCollectPage,
                        tagHash,
                        tagItemId,
                        contentLang,
                        apiPath,
                        getReferer(),
                        view,
                        !isSearchFeed(),
                        isTabReco);
                actionTracker.reportListClickDetail(item, this);
                actionTracker.reportCtrClick(item, this);
                new ContentActionPresenter(getActivity(),
                        isSearchFeed() ? "search" : "feed").onLike(item);

                // Search-result clicks are reported only when searchKey is non-empty.
                if (!TextUtils.isEmpty(searchKey)) {
                    actionTracker.reportSearchResultClick(item.getCtype(),
                            searchKey,
                            item.getItem_id(),
                            getReferrer());
                }
                break;
            case R.id.ivAvatar:
                // No profile opens when the fragment has no activity or the item has no author.
                if (getActivity() != null && item.getAuthor() != null) {
                    UserProfileFragment.open(getActivity(), item.getAuthor(), getReferer());
                }
                break;
        }
    }

    @Override public String getTopTab() {
        return topTab;
    }

    @Override public String getBotTab() {
        return botTab;
    }

    public String getReferrer() {
        return getReferer();
    }

    @Override protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            topTab = getArguments().getString("top_tab", "");
            botTab = getArguments().getString("bot_tab", "");
            uid = getArguments().getString("uid");
            tagHash = getArguments().getString("tagHash");
            tagItemId = getArguments().getString("tagItemId");
            isCollectPage = getArguments().getBoolean("is_collect_page", false);
            contentLang = getArguments().getString("contentLang");
            // The field's own value is the default here, so a missing argument leaves it
            // unchanged; the same holds for searchKey.
            apiPath = getArguments().getString("api_path", apiPath);
            searchKey = getArguments().getString("searchKey", searchKey);
            isSearch = getArguments().getBoolean("isSearch", false);
            isTabReco = getArguments().getBoolean("isTabReco", false);
        }
        // hashCode ties the key to this fragment object, so each instance normally gets its own
        // cache entry, which onDestroyView removes.
        cacheKey = "moment_video_key" + hashCode();
        feedCache = MomentFeedCache.getOrCreate(cacheKey);

        // feed type: 3 default, 6 collected, 9 user, 12 tag, -1 api path, 18 search
        feedType = 3;
        // The checks run in this order and the first match wins. For example, a collect page with
        // a uid is type 6, and a feed with both a tag and an API path is type 12.
        if (isCollectPage) {
            feedType = 6;
        } else if (!TextUtils.isEmpty(uid)) {
            feedType = 9;
        } else if (!TextUtils.isEmpty(tagHash)) {
            feedType = 12;
        } else if (!TextUtils.isEmpty(apiPath)) {
            feedType = -1;
        } else if (!TextUtils.isEmpty(searchKey) || isSearch) {
            feedType = 18;
        }
        // API-path feeds pass the path instead of type, tag, language and uid. Every other type
        // uses the typed constructor, and only search feeds get the keyword.
        if (feedType == -1) {
            if (isTabReco) {
                presenter = new HomeFeedPresenter(this, apiPath, topTab, false);
            } else {
                presenter = new BaseFeedPresenter(this, apiPath, topTab);
            }
        } else {
            presenter = new BaseFeedPresenter(this, feedType, tagHash, contentLang, uid, tagItemId);
            if (isSearchFeed()) {
                presenter.setSearchKeyword(searchKey);
            }
        }

        actionTracker = new FeedReporter();

        // Runs last because it fills feedCache and reads uid, searchKey and feedType, which are
        // all set above.
        restoreFeed(savedInstanceState);
    }

    /**
     * True for type 3, and also whenever apiPath is set, even if an earlier check chose a
     * different type.
     */
    public boolean isDefaultOrApiPathFeed() {
        return feedType == 3 || !TextUtils.isEmpty(apiPath);
    }

    private boolean isSearchFeed() {
        return feedType == 18;
    }

    @Override public void showListPage(List<VideoEntity> list, boolean refresh, boolean hasNoMore) {
        // Default and API-path feeds pass the list through the tertiary duplicate filter.
        // hasNoMore is then taken from whether the list is null or empty, not from the caller's
        // value.
        if (isDefaultOrApiPathFeed()) {
            DuplicateFilter.getTertiary().filter(list);
            hasNoMore = list == null || list.isEmpty();
        }
        super.showListPage(list, refresh, hasNoMore);
        exposureHelper.report(refresh);

        // An empty first page of a search is reported on each refresh that returns nothing.
        if (refresh && isSearchFeed() && (list == null || list.isEmpty())) {
            new FeedReporter().reportSearchResultEmpty(getReferrerSuffix(), getReferer());
        }
    }

    public void showListResult(List<VideoEntity> list, boolean first, boolean append, boolean isRevert, boolean showRefreshAnim) {
        // A revert empties the given list and forces the append argument to true before the base
        // call.
        if (isRevert && list != null) {
            list.clear();
            append = true;
        }
        super.showListPage(list, first, append);
        exposureHelper.report(first);

        if (!first || feedAdapter.getData().size() <= 0) {
            return;
        }
        ToastUtils.showShort(getActivity(), R.string.no_more_data);
    }

    @Override protected BaseQuickAdapter<VideoEntity, BaseViewHolder> createAdapter() {
        return feedAdapter;
    }

    @Override protected LoadingView createPresenter() {
        return presenter;
    }

    @Override protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override protected boolean isTrackingRefresh() {
        return true;
    }

    @Override protected View getEmptyView() {
        if (isSearchFeed()) {
            return new CommonEmptyView(getActivity(),
                    R.drawable.search_result_empty,
                    getString(R.string.search_result_empty));
        } else {
            return new CommonEmptyView(getActivity(), R.drawable.img_empty, getString(R.string.empty));
        }
    }

    @Override protected View getPlaceholderView() {
        View view = new View(getActivity());
        view.setBackgroundColor(0xffffffff);
        return view;
    }

    @Override public void startRefresh() {
        // After the base refresh starts, the list jumps back to its first item.
        super.startRefresh();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Matches the event entity against the cache list. The same object gets its adapter slot set
     * again. A different object with the same item_id has its like, favourite and comment fields
     * copied over. Only the first match is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(BaseContentEntity e) {
        if (feedCache == null || isDetached()) {
            return;
        }
        List<VideoEntity> entities = feedCache.getEntities();

        for (int i = 0; i < entities.size(); i++) {
            VideoEntity entity = entities.get(i);
            if (e == entity) {
                feedAdapter.setData(i, entity);
                return;
            } else if (e != entity && e.getItem_id().equals(entity.getItem_id())) {
                entity.setIslike(e.isIslike());
                entity.setLike(e.getLike());
                entity.setClickFavorite(e.isClickFavorite());
                entity.setComment(e.getComment());
                // Adapter positions count header rows, so item 2 with one header is notified at
                // position 3.
                feedAdapter.notifyItemChanged(i + feedAdapter.getHeaderLayoutCount());
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(ScrollEvent event) {
        // Only events whose source equals this fragment's cacheKey are applied, so other feeds
        // ignore them.
        if (event == null || isDetached() || !FormatUtils.isEqual(cacheKey, event.source)) {
            return;
        }
        if (layoutManager != null) {
            layoutManager.scrollToPosition(event.position);
            feedAdapter.notifyDataSetChanged();
            // Puts back the page number that the tap handler saved as the cache total, as carried
            // in event.total.
            presenter.setPage(event.total);
        }
    }

    /**
     * Runs on the main thread and only changes entity fields; no notify call is made here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(FollowEvent event) {
        if (feedAdapter == null || isDetached()) {
            return;
        }

        for (VideoEntity entity : feedAdapter.getData()) {
            if (entity.getAuthor() != null && FormatUtils.isEqual(entity.getAuthor()
                    .getUid(), event.uid)) {
                entity.getAuthor().setIs_following(event.type);
                entity.getAuthor().setFollowers(event.action);
            }
        }
    }

    @Override public void onKeywordSelected(String text) {
        // Choosing the current keyword again does nothing. Any other keyword clears the shown
        // items and refreshes from the top.
        if (FormatUtils.isEqual(text, searchKey)) {
            return;
        }
        searchKey = text;
        if (presenter != null) {
            presenter.setSearchKeyword(searchKey);
        }
        if (feedAdapter != null) {
            feedAdapter.setKeyword(searchKey);
            feedAdapter.getData().clear();
            feedAdapter.notifyDataSetChanged();
        }
        startRefresh();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is parked when the adapter is missing or empty. Otherwise the list goes to
        // ListCacheManager and only its key goes into the bundle, where restoreFeed reads it back.
        if (feedAdapter == null || outState == null) {
            return;
        }
        List<VideoEntity> list = feedAdapter.getData();
        if (list.size() <= 0) {
            return;
        }
        String cachedKey = getKey();
        outState.putString("feed_cache_key", getKey());
        ListCacheManager.getInstance().putCachedList(cachedKey, list);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        view.setBackground(null);
    }

    @Override public void onDestroyView() {
        // The shared cache entry is dropped and the field nulled; the BaseContentEntity handler
        // checks for that null before using the cache.
        if (feedCache != null) {
            MomentFeedCache.remove(cacheKey);
            feedCache = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override public String getReferrerSuffix() {
        // Gives mom unless both apiPath and topTab are set. Then topTab is used as given, except
        // that moment in any letter case also becomes mom; for example, Music stays Music.
        if (TextUtils.isEmpty(apiPath) || TextUtils.isEmpty(topTab)) {
            return "mom";
        }
        return "moment".equals(topTab.toLowerCase()) ? "mom" : topTab;
    }

    @Override public void onLazyInitView(Bundle savedInstanceState) {
        // Loads on its own only when nothing was cached or restored, and never for search feeds,
        // which wait for a keyword.
        if (feedCache != null && feedCache.getEntities().isEmpty() && !isSearchFeed()) {
            startRefresh();
        }
    }

    @Override public void onSupportVisible() {
        super.onSupportVisible();
        // Reports exposure again each time the fragment becomes visible.
        exposureHelper.report();
    }
}
