/*
 * Backs one search-result list that runs in four modes (all results, videos only, tags only or
 * users only), chosen by the boolean arguments that the factory methods write. initData turns
 * those flags into a numeric search type for SearchDataLoader and wires SearchAllAdapter, which
 * renders the mixed item types. Two scroll helpers report visible position ranges to
 * collectItemsInRange, which gathers videos, users and tags into hash sets. initRefresh hands
 * those sets to AnalyticsTracker whenever the fragment becomes visible or a page arrives. The base
 * list never loads on its own; a new key comes in through setSearchKey, and an EventBus
 * subscription keeps follow state on user items current while the view exists.
 */
package com.lanreza.starhalo.ui.tag;

import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.library.base.loader.RefreshListener;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.ISearchItemType;
import com.lanreza.starhalo.entity.SearchCardListEntity;
import com.lanreza.starhalo.entity.SearchCardTagListEntity;
import com.lanreza.starhalo.entity.SearchCardUserListEntity;
import com.lanreza.starhalo.entity.SearchUserEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.events.FollowChangedEvent;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.home.DataCallback;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelperV2;
import com.lanreza.starhalo.ui.tag.adapter.SearchAllAdapter;
import com.lanreza.starhalo.ui.tag.adapter.SearchCardHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部搜索结果
 */
public class SearchResultAllFragment extends BaseListFragment<ISearchItemType> implements SearchTab {

    /**
     * Built in initData with the mode-derived type and handed to the base list through
     * createDataLoader; it is null until initData runs.
     */
    private SearchDataLoader dataLoader;
    private SearchAllAdapter searchAdapter;
    private AnalyticsTracker statsReporter;
    private String searchKey;
    /**
     * Makes sure the "empty" or "blank" state is reported at most once per search key;
     * setSearchKey clears it when the key changes.
     */
    private boolean emptyHintShown;
    private boolean justVideo;

    private GridScrollShowRecordHelper scrollRecorder;
    private GridScrollShowRecordHelperV2 scrollRecorderV2;

    /**
     * Hash sets drop repeats, so an item seen on many scrolls counts once; they are filled both
     * from plain video rows and from card holders through the exposure listener.
     */
    private HashSet<BaseContentEntity> exposedVideos = new HashSet<>();
    private HashSet<BaseContentEntity> scrolledVideos = new HashSet<>();
    /**
     * Created lazily on the first scrolled user or tag item, so these stay null on pages that
     * never show one and are passed to the tracker as null.
     */
    private HashSet<UserEntity> exposedUsers;
    private HashSet<TagChildEntity> exposedTags;
    private boolean justTag;
    private boolean handleTagClick;
    private boolean justUser;

    /**
     * Supplies empty first and second report parameters and this page's referer to both the
     * adapter and the tracker.
     */
    private DataCallback reportParamProvider = new DataCallback() {
        @Override
        public String getFirstReportParam() {
            return "";
        }

        @Override
        public String getSecondReportParam() {
            return "";
        }

        @Override
        public String getReportReferer() {
            return getReferer();
        }
    };


    /**
     * Sets no mode flag, so initData picks type 0 and getReferrerSuffix returns "all".
     */
    public static SearchResultAllFragment newInstance(String key, String referer) {
        Bundle args = new Bundle();
        args.putString("searchKey", key);
        setPrePageReferer(args, referer);
        SearchResultAllFragment fragment = new SearchResultAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchResultAllFragment newVideoInstance(String key, String referer) {
        Bundle args = new Bundle();
        args.putString("searchKey", key);
        args.putBoolean("justVideo", true);
        setPrePageReferer(args, referer);
        SearchResultAllFragment fragment = new SearchResultAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * handleTagClick is passed on to the adapter; when the argument is absent, initData falls back
     * to true.
     */
    public static SearchResultAllFragment newTagInstance(String key, String referer, boolean handleTagClick) {
        Bundle args = new Bundle();
        args.putString("searchKey", key);
        args.putBoolean("justTag", true);
        args.putBoolean("handleTagClick", handleTagClick);
        setPrePageReferer(args, referer);
        SearchResultAllFragment fragment = new SearchResultAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchResultAllFragment newUserInstance(String key, String referer) {
        Bundle args = new Bundle();
        args.putString("searchKey", key);
        args.putBoolean("justUser", true);
        setPrePageReferer(args, referer);
        SearchResultAllFragment fragment = new SearchResultAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView, so follow events reach this
        // fragment only while its view exists.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initData(Bundle bundle) {
        // The factories always set arguments, and the defaults cover keys they leave out, such as
        // handleTagClick in the non-tag modes.
        searchKey = getArguments().getString("searchKey", "");
        justVideo = getArguments().getBoolean("justVideo", false);
        justTag = getArguments().getBoolean("justTag", false);
        justUser = getArguments().getBoolean("justUser", false);
        handleTagClick = getArguments().getBoolean("handleTagClick", true);
        // User wins over tag, and tag wins over video; with no flag the type stays 0. For example,
        // newTagInstance sets only justTag, which gives type 4.
        int type = 0;
        if (justUser) type = 5;
        else if (justTag){
            type = 4;
        }
        else if (justVideo) {
            type = 1;
        }

        // createAdapter and createDataLoader return these fields, so they must be assigned here
        // before the base list asks for them.
        dataLoader = new SearchDataLoader(this, type, searchKey);
        searchAdapter = new SearchAllAdapter(reportParamProvider);
        // Card holders report videos from their own nested lists through this listener, which
        // merges them into the fragment-level sets.
        searchAdapter.setVideoExposureListener(new SearchCardHolder.VideoExposureListener() {
            @Override
            public void onVideosExposed(Set<VideoEntity> videoEntities) {
                if (videoEntities != null) {
                    exposedVideos.addAll(videoEntities);
                }
            }

            @Override
            public void onVideosScrolled(Set<VideoEntity> videoEntities) {
                if (videoEntities != null) {
                    scrolledVideos.addAll(videoEntities);
                }
            }
        });
        searchAdapter.setSearchKey(searchKey);
        searchAdapter.setHandleTagClick(handleTagClick);
        statsReporter = new AnalyticsTracker();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Sends the accumulated exposure data each time this page becomes visible again, for
        // example when the user switches back to its tab.
        initRefresh();
    }

    @Override
    protected BaseQuickAdapter<ISearchItemType, BaseViewHolder> createAdapter() {
        return searchAdapter;
    }

    @Override
    protected RefreshListener createDataLoader() {
        return dataLoader;
    }

    @Override
    protected View getEmptyView() {
        // Uses the shared empty-state widget with an image and no text.
        CommonEmptyView emptyView = new CommonEmptyView(getActivity(), R.drawable.base_img_empty,
                "");
        return emptyView;
    }

    @Override
    protected View getLoadingView() {
        // A plain white view stands in while loading, so nothing from the previous key shows
        // through.
        View loading = new View(getActivity());
        loading.setBackgroundColor(Color.WHITE);
        return loading;
    }

    @Override
    public void setSearchKey(String searchKey) {
        // An unchanged key returns early, so reselecting a tab does not wipe the list; otherwise
        // the old results are cleared, the adapter learns the new key and the loading view is
        // shown.
        if (FormatUtils.isEqual(this.searchKey, searchKey)) return;
        this.searchKey = searchKey;
        emptyHintShown = false;
        if (dataLoader != null) dataLoader.setSearchKey(searchKey);
        if (searchAdapter != null) {
            searchAdapter.getData().clear();
            searchAdapter.setSearchKey(SearchResultAllFragment.this.searchKey);
            searchAdapter.notifyDataSetChanged();
        }
        showLoading();
    }

    @Override
    public String getReferrerSuffix() {
        // Checks tag first, then video, then user; newInstance sets none of these flags, so it
        // gets "all".
        if(justTag) return "tag";
        else if (justVideo) return "vid";
        else if(justUser) return "user";
        return "all";
    }

    @Override
    public void onPageLoaded(List<ISearchItemType> data, boolean reset, boolean dataEnd) {
        // Each page delivery first sends the collected exposure sets, then handles scroll
        // recording and empty reporting.
        super.onPageLoaded(data, reset, dataEnd);
        initRefresh();
        // On a reset (first) page, the visible rows are recorded without waiting for the user to
        // scroll, so the first screen is counted.
        if (reset) {
            scrollRecorder.scheduleRecord();
            scrollRecorderV2.scheduleRecord();
        }
        // Uses the data the base class has just updated; a reset page with no results reports
        // "empty" once.
        if (adapter.getData().isEmpty() && !emptyHintShown) {
            statsReporter.reportState("empty", reportParamProvider);
            emptyHintShown = true;
        }
    }

    public void initRefresh() {
        // Videos are reported with the parameter provider, while users and tags get only the
        // referer.
        statsReporter.reportExposedVideos(exposedVideos, reportParamProvider);
        statsReporter.reportScrolledVideos(scrolledVideos, reportParamProvider);
        statsReporter.reportExposedUsers(exposedUsers, getReferer());
        statsReporter.reportExposedTags(exposedTags, getReferer());
    }

    @Override
    public void onLoadFailed(String msg) {
        super.onLoadFailed(msg);
        // A failed load on an empty list reports "blank" instead; because it shares the flag with
        // onPageLoaded, only the first of the two states is sent per key.
        if (adapter.getData().isEmpty() && !emptyHintShown) {
            statsReporter.reportState("blank", reportParamProvider);
            emptyHintShown = true;
        }
    }

    @Override
    protected boolean shouldAutoLoad() {
        // The base list does not start a load by itself.
        return false;
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Both helpers watch the same layout manager: the first feeds the exposed-video set, and
        // the second feeds the scrolled sets that also collect users and tags.
        scrollRecorder = new GridScrollShowRecordHelper(
                (s, e) -> collectExposedItems(s, e), layoutManager);
        recyclerView.addOnScrollListener(scrollRecorder);
        scrollRecorderV2 = new GridScrollShowRecordHelperV2(
                (s, e) -> collectScrolledItems(s, e), layoutManager);
        recyclerView.addOnScrollListener(scrollRecorderV2);
    }

    private void collectExposedItems(int start, int end) {
        collectItemsInRange(start, end, false);
    }

    private void collectScrolledItems(int start, int end) {
        collectItemsInRange(start, end, true);
    }

    private void collectItemsInRange(int start, int end, boolean scrolledResult) {
        // Normalises the range before indexing: the ends are swapped if reversed, start is clamped
        // to 0 and end to the last index. For example, (7, 3) over 5 items becomes 3..4.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        if (start < 0) {
            start = 0;
        }
        if (adapter.getData().isEmpty()) return;
        if (end >= adapter.getData().size()) {
            end = adapter.getData().size() - 1;
        }

        // Video rows go straight into one of the two video sets. Card rows ask their on-screen
        // holder to record its nested videos. Users and tags are gathered only on the scrolled
        // pass.
        for (int i = start; i <= end; i++) {
            ISearchItemType item = searchAdapter.getItem(i);
            if (item != null && item instanceof VideoEntity) {
                if (scrolledResult) {
                    scrolledVideos.add((VideoEntity) item);
                } else {
                    exposedVideos.add((VideoEntity) item);
                }
            } else if (item != null && item instanceof SearchCardListEntity && recyclerView != null) {
                // Returns null for a row that is not laid out, so a card that has left the screen
                // records nothing.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder != null && holder instanceof SearchCardHolder) {
                    if (scrolledResult) {
                        ((SearchCardHolder) holder).recordScrolledVideos();
                    } else {
                        ((SearchCardHolder) holder).recordExposedVideos();
                    }
                }
            } else if (scrolledResult && item != null && item instanceof SearchUserEntity) {
                if (exposedUsers == null) exposedUsers = new HashSet<>();
                exposedUsers.add((SearchUserEntity) item);
            } else if (scrolledResult && item != null && item instanceof SearchCardUserListEntity) {
                if (exposedUsers == null) exposedUsers = new HashSet<>();
                // A user-list card adds every user it holds, not only the ones visible within the
                // card.
                exposedUsers.addAll(((SearchCardUserListEntity)item).getList());
            } else if (scrolledResult && item != null && item instanceof TagChildEntity) {
                if (exposedTags == null) exposedTags = new HashSet<>();
                exposedTags.add((TagChildEntity)item);
            } else if (scrolledResult && item != null && item instanceof SearchCardTagListEntity) {
                if (exposedTags == null) exposedTags = new HashSet<>();
                if (((SearchCardTagListEntity)item).getList() != null) {
                    exposedTags.addAll(((SearchCardTagListEntity)item).getList());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowChangedEvent event) {
        if (adapter == null || isDetached()) {
            return;
        }
        List<ISearchItemType> list = adapter.getData();
        for (int i = 0; i < list.size(); ++i) {
            ISearchItemType entity = list.get(i);
            // 5: single user result, 6: user list card
            if(5 == entity.getSearchType() && entity instanceof SearchUserEntity){
                SearchUserEntity user = (SearchUserEntity)entity;
                if (FormatUtils.isEqual(user.getUid(), event.uid)) {
                    user.setIs_following(event.isFollowing);
                    user.setFollowers(event.followers);
                    // Writing the item back at index i redraws that row with the new follow state
                    // and follower count.
                    adapter.setData(i, entity);
                }
            }
            else if(6 == entity.getSearchType() && entity instanceof SearchCardUserListEntity){
                for (UserEntity userEntity : ((SearchCardUserListEntity)entity).getList()) {
                    if (FormatUtils.isEqual(userEntity.getUid(), event.uid)) {
                        userEntity.setIs_following(event.isFollowing);
                        userEntity.setFollowers(event.followers);
                        adapter.setData(i, entity);
                        // Stops scanning this card after the first matching uid; later items in
                        // the list are still checked.
                        break;
                    }
                }
            }
        }
    }

}
