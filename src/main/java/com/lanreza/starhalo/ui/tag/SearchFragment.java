/*
 * Shows search results for one keyword as a paged list, either mixed or limited to videos, tags or
 * users, and records what the user saw. Factory methods store the mode flags in the arguments.
 * initData reads them, builds a SearchPageLoader that requests pages and calls back into
 * showListPage, and configures the SearchAllAdapter. Two scroll listeners added in setupAdapter
 * and the adapter's card visibility listener feed shared sets of videos, users and tags.
 * reportExposures hands these sets to the FeedReporter when a page arrives or the fragment becomes
 * invisible. Follow events received through EventBus between onCreateView and onDestroyView update
 * matching user rows in place.
 */
package com.lanreza.starhalo.ui.tag;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.ixnobex.library.base.widget.RoundSelectorDrawable;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.ISearchItemType;
import com.lanreza.starhalo.entity.SearchCardListEntity;
import com.lanreza.starhalo.entity.SearchCardTagListEntity;
import com.lanreza.starhalo.entity.SearchCardUserListEntity;
import com.lanreza.starhalo.entity.SearchUserEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;
import com.lanreza.starhalo.ui.image.ScrollRecordHelper;
import com.lanreza.starhalo.ui.tag.adapter.SearchAllAdapter;
import com.lanreza.starhalo.ui.tag.adapter.SearchCardHolder;
import com.lanreza.starhalo.ui.widget.PageErrorView;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the list view that its SearchPageLoader calls back into, and as the keyword listener,
 * so a new keyword reloads this same instance.
 */
public class SearchFragment extends BaseListFragment<ISearchItemType> implements OnKeywordSelectedListener {

    private String keyword;
    private SearchPageLoader pageLoader;
    private SearchAllAdapter searchAdapter;
    /**
     * Mode flags read from the arguments. Each factory method sets exactly one of them; with none
     * set the fragment runs the mixed search.
     */
    private boolean videoOnly;
    private boolean tagOnly;
    private boolean userOnly;
    /**
     * The two click flags default to true when absent and are passed to the adapter in initData;
     * tag creation defaults to false.
     */
    private boolean handleTagClick;
    private boolean handleUserClick;
    private boolean createTagIfNotExist;
    private FeedReporter tracker;
    private GridScrollShowRecordHelper gridScrollHelper;
    /**
     * Gives the adapter and the exposure reports this fragment's referer; category and
     * sub-category are always empty here.
     */
    private StatKeyProvider statKeyProvider = new StatKeyProvider() {
        @Override
        public String getPageReferer() {
            return SearchFragment.this.getReferer();
        }

        @Override
        public String getCategory() {
            return "";
        }

        @Override
        public String getSubCategory() {
            return "";
        }
    };
    private ScrollRecordHelper imageScrollHelper;
    /**
     * Created lazily by recordRange, and only on the hidden-range path, so both stay null until a
     * user or tag item has been recorded; reportExposures passes them as they are.
     */
    private HashSet<UserEntity> userEntities;
    private HashSet<TagChildEntity> tagEntities;

    /**
     * Video-only mode. The keyword goes under searchKey, which initData reads back, and the
     * referer is stored through setPrePageReferer.
     */
    public static SearchFragment newVideoInstance(String keyword, String refer) {
        Bundle args = new Bundle();
        args.putString("searchKey", keyword);
        args.putBoolean("justVideo", true);
        setPrePageReferer(args, refer);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tag-only mode. createTagIfNotExists makes an empty refreshed page show a single create item
     * for the keyword, and it hides the load-more end footer.
     */
    public static SearchFragment newTagInstance(String keyword, String refer, boolean handleTagClick, boolean createTagIfNotExists) {
        Bundle args = new Bundle();
        args.putString("searchKey", keyword);
        args.putBoolean("justTag", true);
        args.putBoolean("handleTagClick", handleTagClick);
        args.putBoolean("createTagIfNotExist", createTagIfNotExists);
        setPrePageReferer(args, refer);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * User-only mode, which also turns on the counted extended empty view.
     */
    public static SearchFragment newUserInstance(String keyword, String refer, boolean handleUserClick) {
        Bundle args = new Bundle();
        args.putString("searchKey", keyword);
        args.putBoolean("justUser", true);
        args.putBoolean("handleUserClick", handleUserClick);
        setPrePageReferer(args, refer);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so onEvent only receives follow
        // events while the view exists.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing arguments fall back to an empty keyword, all mode flags false, both click flags
        // true and tag creation off.
        keyword = getArguments().getString("searchKey", "");
        videoOnly = getArguments().getBoolean("justVideo", false);
        tagOnly = getArguments().getBoolean("justTag", false);
        userOnly = getArguments().getBoolean("justUser", false);
        handleTagClick = getArguments().getBoolean("handleTagClick", true);
        handleUserClick = getArguments().getBoolean("handleUserClick", true);
        createTagIfNotExist = getArguments().getBoolean("createTagIfNotExist", false);

        // 0 = all, 1 = video, 4 = tag, 5 = user
        int type = 0;
        // User mode wins over tag mode, and tag mode over video mode, if more than one flag is
        // set; for example, justUser and justTag both true gives type 5.
        if (userOnly)
            type = 5;
        else if (tagOnly)
            type = 4;
        else if (videoOnly)
            type = 1;
        pageLoader = new SearchPageLoader(this, type, keyword);
        searchAdapter = new SearchAllAdapter(statKeyProvider);
        // Card holders report their videos here: shown items go to shownVideos and hidden ones to
        // selectedVideos, the same sets that recordRange fills.
        searchAdapter.setCardVisibilityListener(new SearchCardHolder.VisibleItemsListener() {
            @Override
            public void onItemsShown(Set<VideoEntity> items) {
                if (items != null)
                    shownVideos.addAll(items);
            }

            @Override
            public void onItemsHidden(Set<VideoEntity> items) {
                if (items != null)
                    selectedVideos.addAll(items);
            }
        });
        searchAdapter.setKeyword(keyword);
        // The click-handling flags also serve as the adapter's compact-layout switches.
        searchAdapter.setCompactTag(handleTagClick);
        searchAdapter.setCompactUser(handleUserClick);
        tracker = new FeedReporter();
    }

    @Override
    protected boolean isLoadMoreEndVisible() {
        // The end-of-list footer is hidden in tag-creation mode, where an empty result is replaced
        // by the create item.
        return !createTagIfNotExist;
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Flushes the collected exposures each time the page leaves view.
        reportExposures();
    }

    @Override
    protected boolean isAutoRefresh() {
        // Opts out of auto refresh; onKeywordSelected is the path shown here that starts loading,
        // through startRefresh.
        return false;
    }

    @Override
    protected BaseQuickAdapter<ISearchItemType, BaseViewHolder> createAdapter() {
        // Returns the instance built in initData; it is null if this is called before initData has
        // run. The same holds for createPresenter.
        return searchAdapter;
    }

    @Override
    protected LoadingView createPresenter() {
        return pageLoader;
    }

    @Override
    protected View getEmptyView() {
        if (userOnly) {
            // The extended empty view with the ID button is shown only the first three times
            int count = SpUtils.getInt("SEARCH_USER_EMPTY_SHOW_COUNT", 0);
            if (count < 3) {
                SpUtils.putInt("SEARCH_USER_EMPTY_SHOW_COUNT", ++count);
                String message = getString(R.string.search_new_user_empty);
                CommonEmptyView emptyView = new CommonEmptyView(getActivity(), R.drawable.search_result_empty, message);
                TextView view = new TextView(getActivity());
                view.setText("What\u2019s Welike ID");
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                view.setTextColor(getResources().getColor(R.color.yellow));
                view.setTypeface(Typeface.DEFAULT_BOLD);
                view.setGravity(Gravity.CENTER);
                view.setBackground(new RoundSelectorDrawable(getResources().getColor(R.color.base_gradient_start_color),
                        getResources().getColor(R.color.base_gradient_end_color), ScreenUtil.dpToPx(getActivity(), 1.5f),
                        Color.parseColor("#20FF9B00")));
                view.setOnClickListener(v -> onEmptyViewClick(v));
                // The button is 240 by 44 dp with a 24 dp gap above it, centred horizontally in
                // the empty view.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ScreenUtil.dpToPx(getActivity(), 240), ScreenUtil.dpToPx(getActivity(), 44));
                params.topMargin = ScreenUtil.dpToPx(getActivity(), 24);
                emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
                emptyView.addView(view, params);
                return emptyView;
            } else {
                return new CommonEmptyView(getActivity(), R.drawable.search_result_empty, getString(R.string.search_old_user_empty));
            }
        } else {
            return new CommonEmptyView(getActivity(), R.drawable.search_result_empty, getString(R.string.search_result_empty));
        }
    }

    private void onEmptyViewClick(View v) {
        // Opens the guide page and passes this fragment's referer along.
        AppUtils.openGuidePage(getActivity(), getReferer());
    }

    @Override
    protected LoadMoreView createLoadMoreView() {
        return super.createLoadMoreView();
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override
    protected View getPlaceholderView() {
        // A plain white view is used as the placeholder.
        View view = new View(getActivity());
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onKeywordSelected(String keyword) {
        // Selecting the current keyword again does nothing. Otherwise the loader and the adapter
        // take the new keyword, old rows are cleared at once so stale results are not shown, and a
        // refresh loads page one.
        if (FormatUtils.isEqual(this.keyword, keyword)) return;
        this.keyword = keyword;
        if (pageLoader != null)
            pageLoader.setKeyword(this.keyword);
        if (searchAdapter != null) {
            searchAdapter.getData().clear();
            searchAdapter.setKeyword(this.keyword);
            searchAdapter.notifyDataSetChanged();
        }
        startRefresh();
    }

    @Override
    public String getReferrerSuffix() {
        // Checks run in tag, video, user order, which differs from the precedence in initData;
        // with no flag set the suffix is all.
        if (tagOnly) {
            return "tag";
        } else if (videoOnly) {
            return "vid";
        } else if (userOnly) {
            return "user";
        }
        return "all";
    }

    @Override
    public void showListPage(List<ISearchItemType> items, boolean refresh, boolean firstLoad) {
        // Offer a "create tag" item when the tag search finds nothing
        if (createTagIfNotExist && refresh && (items == null || items.isEmpty())) {
            // The create item carries the keyword as its tag. It is added before the empty check
            // below, so an empty result in tag-creation mode is not reported as empty.
            if (items == null)
                items = new ArrayList<>();
            TagChildEntity entity = new TagChildEntity();
            entity.setTag(keyword);
            entity.setCreateItem(true);
            items.add(entity);
        }
        super.showListPage(items, refresh, firstLoad);
        // Reports after every page, so the exposures gathered so far are sent.
        reportExposures();
        if (refresh) {
            // After a refresh, both scroll helpers are asked to record again for the new content;
            // they exist only once setupAdapter has run.
            gridScrollHelper.scheduleRecord();
            imageScrollHelper.scheduleRecord();
        }
        if (refresh && (items == null || items.isEmpty())) {
            new FeedReporter().reportSearchResultEmpty(getReferrerSuffix(), getReferer());
        }
    }

    /**
     * Sends the four accumulated collections. Nothing in this class empties them, so each call
     * passes everything collected so far.
     */
    public void reportExposures() {
        tracker.reportVideoListShow(shownVideos, statKeyProvider);
        tracker.reportVideoListShowAll(selectedVideos, statKeyProvider);
        tracker.reportUserShow(userEntities, getReferer());
        tracker.reportTagShow(tagEntities, getReferer());
    }

    @Override
    public void showError(String message) {
        super.showError(message);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The grid helper records visible ranges into shownVideos and stops grid recording on
        // cards. The second helper records into selectedVideos, stops image recording on cards,
        // and is the only path that collects users and tags.
        gridScrollHelper = new GridScrollShowRecordHelper((start, end) -> onScrollShown(start, end), layoutManager);
        recyclerView.addOnScrollListener(gridScrollHelper);

        imageScrollHelper = new ScrollRecordHelper((start, end) -> onScrollHidden(start, end), layoutManager);
        recyclerView.addOnScrollListener(imageScrollHelper);
    }

    private void onScrollShown(int start, int end) {
        recordRange(start, end, false);
    }

    private void onScrollHidden(int start, int end) {
        recordRange(start, end, true);
    }

    // Collects the items within the given adapter range for show reporting
    private void recordRange(int start, int end, boolean recordShowAll) {
        // Helpers may pass the range in either order. With 4 items, (5, 2) becomes 2..3 after the
        // swap and the end clamp; (10, 12) clamps to 10..3, so the loop does nothing.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        if (start < 0) {
            start = 0;
        }

        // Returns before clamping, because size - 1 would be -1 on an empty list.
        if (adapter.getData().isEmpty())
            return;
        if (end >= adapter.getData().size()) {
            end = adapter.getData().size() - 1;
        }
        for (int i = start; i <= end; i++) {
            ISearchItemType data = searchAdapter.getItem(i);
            if (data != null && data instanceof VideoEntity) {
                if (recordShowAll) {
                    selectedVideos.add((VideoEntity) data);
                } else {
                    shownVideos.add((VideoEntity) data);
                }
            } else if (data != null && data instanceof SearchCardListEntity && recyclerView != null) {
                // Card rows delegate to their holder, found by layout position, so only cards
                // currently laid out are told to stop recording.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder != null && holder instanceof SearchCardHolder) {
                    if (recordShowAll) {
                        ((SearchCardHolder) holder).stopImageRecording();
                    } else {
                        ((SearchCardHolder) holder).stopGridRecording();
                    }
                }
            } else if (recordShowAll && data != null && data instanceof SearchUserEntity) {
                if (userEntities == null)
                    userEntities = new HashSet<>();
                userEntities.add((SearchUserEntity) data);
            } else if (recordShowAll && data != null && data instanceof SearchCardUserListEntity) {
                if (userEntities == null)
                    userEntities = new HashSet<>();
                userEntities.addAll(((SearchCardUserListEntity) data).getList());
            } else if (recordShowAll && data != null && data instanceof TagChildEntity) {
                if (tagEntities == null)
                    tagEntities = new HashSet<>();
                tagEntities.add((TagChildEntity) data);
            } else if (recordShowAll && data != null && data instanceof SearchCardTagListEntity) {
                if (tagEntities == null)
                    tagEntities = new HashSet<>();
                SearchCardTagListEntity entity = (SearchCardTagListEntity) data;
                // The tag card's list is null-checked here, while the user card's list is added
                // without a check.
                if (entity.getList() != null)
                    tagEntities.addAll(entity.getList());
            }
        }
    }

    /**
     * Shared by the card visibility listener and recordRange. Because they are sets, an item seen
     * several times is kept once, by its equals and hashCode.
     */
    private HashSet<BaseContentEntity> shownVideos = new HashSet<>();
    private HashSet<BaseContentEntity> selectedVideos = new HashSet<>();

    /**
     * Runs on the main thread, so adapter data can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent event) {
        if (adapter == null || isDetached()) return;
        List<ISearchItemType> dataList = adapter.getData();
        for (int p = 0; p < dataList.size(); p++) {
            ISearchItemType data = dataList.get(p);
            // The follow state comes from event.type and the follower value from event.action;
            // setData at the same position refreshes that row.
            if (ISearchItemType.S_TYPE_USER == data.getSearchType() && data instanceof SearchUserEntity) {
                SearchUserEntity userEntity = (SearchUserEntity) data;
                if (FormatUtils.isEqual(userEntity.getUid(), event.uid)) {
                    userEntity.setIs_following(event.type);
                    userEntity.setFollowers(event.action);
                    adapter.setData(p, data);
                }
            } else if (ISearchItemType.S_TYPE_USER_LIST == data.getSearchType() && data instanceof SearchCardUserListEntity) {
                // Only the first matching user in the card is updated
                List<UserDetailInfo> userList = ((SearchCardUserListEntity) data).getList();
                // Elements of the card list are handled as UserEntity, and a match refreshes the
                // whole card row through setData.
                for (UserEntity userEntity : userList) {
                    if (FormatUtils.isEqual(userEntity.getUid(), event.uid)) {
                        userEntity.setIs_following(event.type);
                        userEntity.setFollowers(event.action);
                        adapter.setData(p, data);
                        break;
                    }
                }
            }
        }
    }
}
