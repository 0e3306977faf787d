/*
 * Holds a horizontal carousel of videos used both as a search-result card and as a home-feed card.
 * Four factories pick a moment or image inner adapter and a search or feed source, and the source
 * sets item sizes, the action label and where "more" leads. The constructor lays out the
 * horizontal list, its spacing, the inner adapter and two scroll recorders. bindSearchCard or
 * bindFeedCard then fill the list through setVideos, which flags the last video as the "more"
 * entry. Item taps open detail screens and send reports, "more" taps post jump events, and ranges
 * of shown or hidden positions reach the VisibleItemsListener as sets of videos.
 */
package com.lanreza.starhalo.ui.tag.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.ContentCardEntity;
import com.lanreza.starhalo.entity.ISearchItemType;
import com.lanreza.starhalo.entity.SearchCardListEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;
import com.lanreza.starhalo.ui.detail.ImageDetailV2Activity;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.event.HomeJumpEvent;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;
import com.lanreza.starhalo.ui.image.ScrollRecordHelper;
import com.lanreza.starhalo.ui.image.adapter.ImageFeedAdapter;
import com.lanreza.starhalo.ui.moment.MomentDetailActivity;
import com.lanreza.starhalo.ui.moment.MomentFeedAdapter;
import com.lanreza.starhalo.ui.moment.MomentFeedCache;
import com.lanreza.starhalo.ui.tag.event.SearchJumpEvent;
import com.lanreza.starhalo.utils.WordUtil;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SearchCardHolder extends BaseViewHolder {

    /**
     * The source type decides item sizes, the "search" or "feed" action label, and which branch
     * jumpToMore takes.
     */
    public static int SOURCE_FEED=1;
    public static int SOURCE_SEARCH=0;

    /**
     * The videos last bound. Positions reported by the scroll recorders are read as indexes into
     * this list.
     */
    private List<VideoEntity> videoList;
    private BaseRecyclerAdapter<VideoEntity, BaseViewHolder> listAdapter;
    private GridScrollShowRecordHelper gridRecordHelper;
    private ScrollRecordHelper imageRecordHelper;
    private StatKeyProvider pageProvider;
    private VisibleItemsListener visibilityListener;
    private FeedReporter statTracker;

    /**
     * True selects the moment adapter and moment detail screen; false selects the image adapter
     * and image detail screen.
     */
    private boolean useMomentFeed;

    // for feed
    private ContentCardEntity contentCard;

    // for search
    private SearchCardListEntity cardEntity;
    /**
     * Set only by bindSearchCard and used for highlighting, click reports and the search branch of
     * jumpToMore.
     */
    private String keyword;
    private int sourceType;


    private LinearLayoutManager layoutManager;

    /**
     * ==========================SearchListCard===Start====================================================
     */

    public static SearchCardHolder createSearchMomentCard(ViewGroup parent, FeedReporter statTracker, StatKeyProvider pageProvider, VisibleItemsListener listener) {
        // All four factories inflate the same card layout and differ only in the moment flag and
        // the source type.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SearchCardHolder(inflater.inflate(R.layout.item_search_card_list, parent, false), statTracker, pageProvider, listener, true,SOURCE_SEARCH);
    }

    public static SearchCardHolder createSearchImageCard(ViewGroup parent, FeedReporter statTracker, StatKeyProvider pageProvider, VisibleItemsListener listener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SearchCardHolder(inflater.inflate(R.layout.item_search_card_list, parent, false), statTracker, pageProvider, listener, false, SOURCE_SEARCH);
    }

    /**
     * ==========================SearchListCard====End===================================================
     */

    /**
     * ==========================HomePageCard===Start====================================================
     */
    public static SearchCardHolder createFeedMomentCard(ViewGroup parent, FeedReporter statTracker, StatKeyProvider pageProvider, VisibleItemsListener listener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SearchCardHolder(inflater.inflate(R.layout.item_search_card_list, parent, false), statTracker, pageProvider, listener, true, SOURCE_FEED);
    }

    public static SearchCardHolder createFeedImageCard(ViewGroup parent, FeedReporter statTracker, StatKeyProvider pageProvider, VisibleItemsListener listener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SearchCardHolder(inflater.inflate(R.layout.item_search_card_list, parent, false), statTracker, pageProvider, listener, false, SOURCE_FEED);
    }

    /**
     * ==========================HomePageCard====End===================================================
     */

    private SearchCardHolder(View itemView, final FeedReporter statTracker, final StatKeyProvider pageProvider, VisibleItemsListener visibilityListener, boolean useMomentFeed, int sourceType) {
        // The fields are assigned first because setupAdapter and the item decoration read them.
        // The layout manager must exist before the decoration runs and before the scroll
        // recorders, which share it.
        super(itemView);
        this.useMomentFeed = useMomentFeed;
        this.statTracker = statTracker;
        this.pageProvider = pageProvider;
        this.visibilityListener = visibilityListener;
        this.sourceType=sourceType;
        final RecyclerView recyclerView = getView(R.id.recyclerView);

        this.layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        final int largePadding = ScreenUtil.dpToPx(itemView.getContext(), 12);
        final int smallPadding = ScreenUtil.dpToPx(itemView.getContext(), 6);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int leftInset = 0;
                if (layoutManager.getPosition(view) == 0) {
                    leftInset = largePadding;
                }
                // The first item gets a 12dp left inset, and every item gets a 6dp right gap and a
                // 12dp bottom gap.
                outRect.set(leftInset, 0, smallPadding, largePadding);
            }
        });

        setupAdapter(recyclerView);
        setupScrollRecorders(recyclerView, layoutManager);
    }

    private void setupAdapter(RecyclerView recyclerView) {
        if (useMomentFeed) {
            final MomentFeedAdapter adapter = new MomentFeedAdapter(AppUtils.findActivity(recyclerView), 0, null, pageProvider.getStatKey());
            // Moment tiles are 120x180dp in search and 150x225dp in the feed; image tiles below
            // are 130dp square in search and 160dp square in the feed.
            if(this.sourceType==SOURCE_SEARCH){
                adapter.setFixedSize(ScreenUtil.dpToPx(itemView.getContext(), 120), ScreenUtil.dpToPx(itemView.getContext(), 180));
            }else{
                adapter.setFixedSize(ScreenUtil.dpToPx(itemView.getContext(), 150), ScreenUtil.dpToPx(itemView.getContext(), 225));
            }
            adapter.setAvatarVisible(false);
            adapter.setOnItemChildClickListener((baseAdapter, view, position) -> {
                onMomentItemChildClick(adapter,baseAdapter,view,position);
            });
            listAdapter= adapter;
        } else {
            // Requires the view's activity to be a FragmentActivity; any other activity makes this
            // cast throw.
            final ImageFeedAdapter adapter =new ImageFeedAdapter((FragmentActivity) AppUtils.findActivity(recyclerView), 0, pageProvider.getStatKey());

            adapter.setCompactLayout(false);

            if(this.sourceType==SOURCE_SEARCH){
                adapter.setItemSize(ScreenUtil.dpToPx(itemView.getContext(), 130), ScreenUtil.dpToPx(itemView.getContext(), 130));
            } else {
                adapter.setItemSize(ScreenUtil.dpToPx(itemView.getContext(), 160), ScreenUtil.dpToPx(itemView.getContext(), 160));
            }

            adapter.setOnItemChildClickListener((baseAdapter, view, position) -> {
                onImageItemChildClick(adapter,baseAdapter,view,position);
            });
            // The image adapter's like toggles go to reportCardItem, which updates like state and
            // reports only likes.
            adapter.setOnLikeListener(((entity, isLike) -> {
                reportCardItem(entity, isLike);
            }));
            listAdapter= adapter;
        }
        recyclerView.setAdapter(listAdapter);
    }

    private void onMomentItemChildClick(MomentFeedAdapter adapter,BaseQuickAdapter baseAdapter,View view,int position){

        final VideoEntity entity = adapter.getItem(position);
        // The last item in the list carries the "more" flag set in setVideos, so tapping it
        // behaves like tapping the card title.
        if(entity.isMoreItem()){
            jumpToMore();
        }else {
            // The clicked adapter's toString serves as the cache key. The cache is cleared and
            // refilled with this carousel's items, and the page is set to the tapped position
            // before the detail screen is opened with the same key.
            final String namespaceKey = baseAdapter.toString();
            MomentFeedCache cache = MomentFeedCache.getOrCreate(namespaceKey);
            cache.clearEntities();
            cache.addEntities(adapter.getData());

            cache.setPage(position);
            MomentDetailActivity.launch(AppUtils.findActivity(view), null,namespaceKey, false, null, null, null,"/api/api/moment/reco/all",pageProvider.getStatKey(), view, true, false);

            statTracker.reportListClickDetail(entity, pageProvider);
            statTracker.reportCtrClick(entity, pageProvider);
            statTracker.reportSearchResultClick(entity.getCtype(), keyword, entity.getItem_id(), pageProvider.getStatKey());

            ContentActionPresenter actionPresenter = new ContentActionPresenter(itemView.getContext(),
                    this.sourceType==SOURCE_SEARCH?"search":"feed");
            actionPresenter.onLike(entity);
        }
    }

    private void onImageItemChildClick(ImageFeedAdapter adapter,BaseQuickAdapter baseAdapter,View view,int position){
        // Opens the image detail screen for the tapped item and sends four click reports that
        // include the search keyword.
        VideoEntity entity = adapter.getItem(position);
        if(entity.isMoreItem()){
            jumpToMore();
        }else {
            ImageDetailV2Activity.start(AppUtils.findActivity(view), entity, pageProvider.getStatKey(), view);
            ContentActionPresenter actionPresenter = new ContentActionPresenter(itemView.getContext(),
                    this.sourceType==SOURCE_SEARCH?"search":"feed");
            actionPresenter.onLike(entity);


            statTracker.reportListClickDetail(entity, pageProvider);
            statTracker.reportCtrClick(entity, pageProvider);
            statTracker.reportVideoListClick(entity, false, pageProvider);
            statTracker.reportSearchResultClick(entity.getCtype(), keyword, entity.getItem_id(), pageProvider.getStatKey());
        }
    }

    /**
     * Passes every like change to the action presenter under the current source label, but sends
     * the list-like report only when the item became liked.
     */
    private void reportCardItem(VideoEntity entity, boolean isLike) {
        final ContentActionPresenter actionPresenter = new ContentActionPresenter(itemView.getContext(),
                this.sourceType==SOURCE_SEARCH?"search":"feed");
        actionPresenter.onLikeStateChanged(entity, isLike, pageProvider.getStatKey());
        if (isLike) {
            statTracker.reportVideoListLike(entity,pageProvider);
        }
    }

    public void bindSearchCard(SearchCardListEntity item, String keyword) {
        // The card's own list is stored and later marked, so the entity's last video keeps its
        // "more" flag after this bind.
        videoList = item.getList();

        cardEntity = item;
        this.keyword = keyword;

        setText(R.id.tvCardTitle, WordUtil.highlightKeyword(itemView.getContext(), R.color.red, item.getTitle(), keyword));

        setVideos(videoList);

        // The title gets a new click listener on every bind, replacing the one left from a
        // previous item.
        getView(R.id.tvCardTitle).setOnClickListener(this::onTitleClick);
    }

    private void onTitleClick(View view) {
        jumpToMore();
    }

    private void jumpToMore() {
        if(sourceType==SOURCE_SEARCH){
            // In search mode, nothing happens before a card is bound or while the keyword is
            // empty. Moment cards map to category 2 and the "moment" label, and all other cards to
            // category 1 and "image".
            if (cardEntity == null || TextUtils.isEmpty(keyword)) return;

            String type;
            int category;
            if (cardEntity.getSearchType() == ISearchItemType.S_TYPE_MOMENT_LIST) {
                type = "moment";
                category = 2;
            } else {
                type = "image";
                category = 1;
            }
            statTracker.reportSearchResultMore(keyword, type, pageProvider.getStatKey());
            EventBus.getDefault().post(new SearchJumpEvent(category));
        }else{
            // The feed branch posts a HomeJumpEvent carrying the card's raw title, not the
            // translated text shown on screen.
            if (contentCard == null) {
                return;
            }
            EventBus.getDefault().post(new HomeJumpEvent(contentCard.getTitle()));

            statTracker.reportFeedMore(useMomentFeed ? "moment" : "image", pageProvider.getStatKey());
        }
    }

    public void bindFeedCard(VideoEntity entity) {
        itemView.setBackgroundColor(Color.WHITE);
        // A video without a content card returns early, leaving the title and list from the
        // previous bind in place.
        contentCard = entity.getContentCardEntity();
        if (contentCard == null) {
            return;
        }
        videoList = contentCard.getData();

        String textTitle = contentCard.getTitle();
        if (!TextUtils.isEmpty(contentCard.getTitle())) {
            // Looks up a string resource named after the lowercased title, so a title of
            // "Trending" would look for a string named "trending". When none exists the id is 0,
            // getString throws, and the raw title is kept.
            final int resId = itemView.getResources().getIdentifier(contentCard.getTitle().toLowerCase(), "string", itemView.getContext().getPackageName());
            try {
                textTitle = itemView.getResources().getString(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setText(R.id.tvCardTitle, textTitle);

        setVideos(videoList);
        getView(R.id.tvCardTitle).setOnClickListener(this::onFeedTitleClick);
        // Feed cards always hide view1, view2 and view4 and show view3, whatever state a search
        // bind left behind.
        getView(R.id.view1).setVisibility(View.GONE);
        getView(R.id.view2).setVisibility(View.GONE);
        getView(R.id.view3).setVisibility(View.VISIBLE);
        getView(R.id.view4).setVisibility(View.GONE);
    }

    private void onFeedTitleClick(View view) {
        jumpToMore();
    }

    private void setVideos(List<VideoEntity> videoList) {

        // Clears and redraws the old items before adding the new ones.
        listAdapter.getData().clear();
        listAdapter.notifyDataSetChanged();

        // Marks the last video as the "more" entry. An empty or null list gets no such item.
        if(videoList!=null && videoList.size()>0){
            final VideoEntity entity = videoList.get(videoList.size() - 1);
            entity.setMoreItem(true);
        }
        listAdapter.addData(videoList);
        layoutManager.scrollToPosition(0);
        // Reports positions 0 to 2 as shown and then as hidden. Lists with fewer than three videos
        // fail the range check in dispatchVisibleRange, so nothing is reported for them.
        dispatchVisibleRange(true, 0, 2);
        dispatchVisibleRange(false, 0, 2);

    }

    /**
     * 设置 view1 / view2 的显示/隐藏状态
     *
     * @param visible true ：显示
     *                false :隐藏
     */
    public void setCoverVisible(boolean visible) {
        getView(R.id.view1).setVisibility(visible ? View.VISIBLE : View.GONE);
        getView(R.id.view2).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupScrollRecorders(RecyclerView recyclerView, LinearLayoutManager gridLayoutManager) {
        // Both recorders listen to the same layout manager: one turns scrolls into shown ranges,
        // the other into hidden ranges.
        gridRecordHelper = new GridScrollShowRecordHelper((start, end) -> onVisibleRangeShown(start, end), gridLayoutManager);
        recyclerView.addOnScrollListener(gridRecordHelper);
        imageRecordHelper = new ScrollRecordHelper((start, end) -> onVisibleRangeHidden(start, end), gridLayoutManager);
        recyclerView.addOnScrollListener(imageRecordHelper);
    }

    private void onVisibleRangeShown(int start, int end) {
        dispatchVisibleRange(true, start, end);
    }

    private void onVisibleRangeHidden(int start, int end) {
        dispatchVisibleRange(false, start, end);
    }

    private void dispatchVisibleRange(boolean isShown, int start, int end) {
        // Swaps reversed bounds, then treats both ends as inclusive.
        if (start > end) {
            int temp;
            temp = start;
            start = end;
            end = temp;
        }

        // A range that runs past either end of the list is dropped whole rather than trimmed; with
        // 5 videos, a range of 3 to 5 reports nothing.
        if (videoList == null || start < 0 || end >= videoList.size())
            return;

        // Collecting into a set removes duplicate entities and skips null slots; an empty result
        // or a missing listener sends nothing.
        final Set<VideoEntity> entities = new HashSet<>();
        for (int i = start; i <= end; ++i) {
            final VideoEntity entity = videoList.get(i);
            if (entity != null) {
                entities.add(entity);
            }
        }
        if (!entities.isEmpty() && visibilityListener != null) {
            if (isShown) {
                visibilityListener.onItemsShown(entities);
            } else {
                visibilityListener.onItemsHidden(entities);
            }
        }
    }

    public void stopGridRecording() {
        // Null-checked, although the constructor always creates both recorders.
        if (gridRecordHelper != null) {
            gridRecordHelper.postRecord();
        }
    }

    public void stopImageRecording() {
        if (imageRecordHelper != null) {
            imageRecordHelper.postRecord();
        }
    }


    /**
     * Receives the distinct videos in each shown or hidden position range of the carousel.
     */
    public interface VisibleItemsListener {
        void onItemsShown(Set<VideoEntity> videoList);
        void onItemsHidden(Set<VideoEntity> videoList);
    }
}
