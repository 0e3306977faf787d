/*
 * Drives a vertical content feed. It picks a loader from its arguments and fills a RecyclerView
 * backed by a VideoAdapter. Loads start from loadInitialData, swipe refresh, load-more, tab
 * reselect or the history entry, and return through onDataLoaded, onHistoryLoaded, showData or
 * onLoadFail. Scroll listeners and the adapter's exposure callback collect entities into two
 * pending sets, which are reported after each load and when the page becomes visible. EventBus
 * handlers, registered in onViewCreated and unregistered in onDestroyView, patch or remove items
 * when other screens change them.
 */
package com.lanreza.starhalo.ui.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.data.FeedDataManager;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.events.FollowChangedEvent;
import com.lanreza.starhalo.events.RemoveVideoEvent;
import com.lanreza.starhalo.events.ScanTipsEvent;
import com.lanreza.starhalo.ui.detail.DetailContract;
import com.lanreza.starhalo.ui.detail.DetailPresenter;
import com.lanreza.starhalo.ui.home.adapter.VideoAdapter;
import com.lanreza.starhalo.ui.home.adapter.VideoItemHolder;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelperV2;
import com.lanreza.starhalo.ui.tag.adapter.SearchCardHolder;
import com.lanreza.starhalo.ui.widget.LoadMoreFooter;
import com.lanreza.starhalo.ui.widget.SpeedyLinearLayoutManager;
import com.lanreza.starhalo.utils.SpUtils;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedFragment extends BaseFragment implements Callback, TabPage, DetailContract.DetailView, HomeFeedView.DataCallback {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    VideoAdapter videoAdapter;
    HomeFeedView.DataLoader presenter;
    LinearLayoutManager layoutManager;
    View whatsappScanView;
    AnalyticsTracker statsReporter;
    /**
     * Entities waiting for a viewed report. They come from the first grid helper via collectItems
     * and from the adapter's onItemsViewed, and are flushed in applyData and onUserVisible.
     */
    HashSet<BaseContentEntity> pendingReportItems = new HashSet<BaseContentEntity>();
    /**
     * Entities waiting for a shown report. They come from the second grid helper and from
     * onItemsShown, and are flushed at the same points.
     */
    HashSet<BaseContentEntity> pendingShowItems = new HashSet<BaseContentEntity>();
    GridScrollShowRecordHelper gridShowRecordHelper;
    GridScrollShowRecordHelperV2 gridShowRecordHelperV2;
    ScrollVideoController scrollVideoController;

    int mixType;
    String tagHash;
    String topTab;
    String tagItemId;
    String botTab;
    String apiPath;
    boolean tabReco;
    boolean recoAll;
    /**
     * Label for the next refresh-timing report. It is set together with loadStartTime, and only
     * for video-type feeds.
     */
    String refreshType = "up_refresh";
    /**
     * Start time of the load being timed, or 0 when none is pending. The load callbacks report it
     * and then reset it, so each load is reported at most once.
     */
    long loadStartTime;
    private ImageView emptyImage, loadingImage;
    /**
     * Makes the empty-feed report fire once per fragment instance, whether it comes from showData
     * or from applyData.
     */
    private boolean emptyReported = false;
    private boolean whatsappScanShown;
    com.kk.taurus.playerbase.receiver.OnReceiverEventListener eventHandler = (eventCode, bundle) -> handleAction(eventCode, bundle);
    public FeedFragment() {
    }

    /**
     * Builds a fragment for a mix-type feed. tagHash and lang are stored only when non-null, so
     * they read back as null otherwise; the other strings are stored as given. No api_path is set,
     * so onViewCreated picks the mix-type FeedLoader.
     */
    public static FeedFragment newInstance(int mixType, String tagHash, String tab, String botTab, String pageReferer, String lang, String uid, String tagItemId) {
        Bundle args = new Bundle();
        args.putInt("mix_type", mixType);
        if (tagHash != null) {
            args.putString("key_tag_hash", tagHash);
        }
        args.putString("top_tab", tab);
        args.putString("bot_tab", botTab);
        args.putString("uid", uid);
        args.putString("tagItemId", tagItemId);
        setPrePageReferer(args, pageReferer);
        if (lang != null) {
            args.putString("lang", lang);
        }
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for an API-path feed. mix_type -1 together with isTabReco true makes
     * onViewCreated choose ApiFeedLoader, with tab_hash as the path.
     */
    public static FeedFragment newRecoTabInstance(String tab_hash, String tab, String botTab, String pageReferer, boolean isRecoAll) {
        Bundle args = new Bundle();
        args.putInt("mix_type", -1);
        args.putString("top_tab", tab);
        args.putString("bot_tab", botTab);
        args.putString("api_path", tab_hash);
        args.putBoolean("isTabReco",true);
        args.putBoolean("isRecoAll",isRecoAll);
        setPrePageReferer(args, pageReferer);
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, null);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mixType = arguments.getInt("mix_type",0);
            topTab = arguments.getString("top_tab","");
            botTab = arguments.getString("bot_tab","");
            tagHash = arguments.getString("key_tag_hash");
            tagItemId = arguments.getString("tagItemId");
            String lang = arguments.getString("lang");
            String uid = arguments.getString("uid");
            apiPath = arguments.getString("api_path");
            recoAll = arguments.getBoolean("isRecoAll",false);
            tabReco = arguments.getBoolean("isTabReco",false);
            // Loader choice: an empty api_path uses the mix-type FeedLoader, a path with isTabReco
            // uses ApiFeedLoader, and a path alone uses the path-based FeedLoader.
            if(TextUtils.isEmpty(apiPath)){
                presenter = new FeedLoader(this, mixType, tagHash, lang, uid,tagItemId);
            } else {
                if(tabReco) {
                    presenter = new ApiFeedLoader(this, apiPath, topTab,recoAll);
                } else {
                    presenter = new FeedLoader(this, apiPath, topTab);
                }
            }
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // setupFeed creates videoAdapter, which the refresh listener, the load callbacks and the
        // event handlers all use.
        setupFeed(savedInstanceState);
        setupSwipeRefresh();

        statsReporter = new AnalyticsTracker();

        // Registered here and unregistered in onDestroyView, which ties the onEvent handlers to
        // the view's lifetime.
        EventBus.getDefault().register(this);
    }

    private void handleAction(int eventCode, Bundle bundle) {
        // For code -256, the holder at the adapter's playing position is played again. For code
        // -254, detail is loaded for the playing entity. Both are ignored unless canLoadFeed
        // holds.
        switch (eventCode) {
            case -256: {
                if(!canLoadFeed()) {
                    return;
                }
                int pos = videoAdapter.getPlayingPosition();
                VideoItemHolder holder = videoAdapter.getHolder(pos);
                if (holder != null) {
                    holder.play();
                }
                break;
            }
            case -254: {
                if(!canLoadFeed()) {
                    return;
                }
                BaseContentEntity contentEntity = videoAdapter.getPlayingEntity();
                if (contentEntity != null) {
                    DetailPresenter detailHandler = new DetailPresenter(this, 0,true);
                    detailHandler.loadDetail(contentEntity.getItem_id(), contentEntity.getRoute(), 1);
                }
                break;
            }
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Exposures gathered while the page was hidden are flushed when it becomes visible, and
        // then playback resumes.
        statsReporter.reportViewed(pendingReportItems, this);
        statsReporter.reportShown(pendingShowItems, this);
        videoAdapter.resumePlayer();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        videoAdapter.pausePlayer();
        // On leaving, the scan card is hidden only if read-storage permission has been granted; a
        // card still waiting for permission stays.
        hideScanViewIfPermitted();
    }

    public void hideScanViewIfPermitted(){
        boolean isPermitted = getActivity().getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if(isPermitted){
            if(whatsappScanView!=null){
                whatsappScanView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void loadInitialData(Bundle savedInstanceState) {
        super.loadInitialData(savedInstanceState);
        // Loads only into an empty adapter, so a list restored from the save-state cache in
        // setupFeed skips the first load.
        if (videoAdapter.getData().isEmpty()) {
            swipeRefreshLayout.setRefreshing(true);
            presenter.load(true);
            if (isVideoType()) {
                refreshType = "up_refresh";
                loadStartTime = System.currentTimeMillis();
            }
        }
    }

    private void showWhatsappScanCard(){
        // The scan card is offered only for loadable feeds whose referer contains status_all,
        // matched case-insensitively.
        if(!canLoadFeed() || !getReferer().toLowerCase().contains("status_all")){
            return ;
        }
        boolean showScanTips = presenter.shouldShowScanTips(getActivity());
        if(showScanTips){
            // Added as an adapter header, which shifts every item's layout position by one. The
            // RemoveVideoEvent and BaseContentEntity handlers allow for this with
            // getHeaderLayoutCount.
            whatsappScanView = getLayoutInflater().inflate(R.layout.whatsapp_scan_layout, null, false);
            whatsappScanView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    PermissionUtils.requestPermissions(getContext(), 0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback(){
                        @Override
                        public void onGranted() {
                            EventBus.getDefault().post(new ScanTipsEvent());
                            whatsappScanView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onDenied(String[] permissions, boolean blockSet) {
                        }
                    });
                    statsReporter.reportScanClick();
                }
            });
            videoAdapter.addHeaderView(whatsappScanView);
            // The preference flag and whatsappScanShown are set before any tap, so the card counts
            // as shown as soon as it is added.
            SpUtils.put("key_has_show_whatsapp_scan", true);
            whatsappScanShown = true;
            statsReporter.reportScanShow();
        }
    }

    boolean isVideoType(){
        return !isImageType();
    }
    boolean isImageType() {
        // Only mix types 4 and 5 are image feeds. Every other type, including -1 from
        // newRecoTabInstance, is treated as video and gets refresh timing.
        return 4 == mixType || 5 == mixType;
    }
    boolean isGifApi() {
        // True for a path containing gif/reco/all, or for a tab_reco path that also carries
        // stype=gif. The result is passed to ScrollVideoController.
        return !TextUtils.isEmpty(apiPath) && (apiPath.contains("gif/reco/all") || (apiPath.contains("reco/tab_reco") && apiPath.contains("stype=gif")));
    }

    private void setupFeed(Bundle savedInstanceState) {
        List<VideoEntity> cachedData = null;
        if (savedInstanceState != null) {
            // The Bundle holds only a key; the list itself lives in ListCacheManager. It is
            // removed once read, so a cached list is restored at most once.
            String cacheKey = savedInstanceState.getString("feed_cache_key");
            cachedData = ListCacheManager.getInstance().getCachedList(cacheKey);
            ListCacheManager.getInstance().removeCachedList(cacheKey);
        }

        videoAdapter = new VideoAdapter(getActivity(), this);
        videoAdapter.setPlayerEventListener(eventHandler);
        videoAdapter.setExposureListener(new SearchCardHolder.VideoExposureListener() {
            @Override
            public void onItemsViewed(Set<VideoEntity> viewedSet) {
                if(viewedSet!=null) {
                    pendingReportItems.addAll(viewedSet);
                }
            }

            @Override
            public void onItemsShown(Set<VideoEntity> showedSet) {
                if(showedSet!=null) {
                    pendingShowItems.addAll(showedSet);
                }
            }
        });
        videoAdapter.setOnHistoryClickListener(view -> onEmptyClick(view));
        if (cachedData != null && !cachedData.isEmpty()) {
            videoAdapter.addData(cachedData);
        }
        if (tagHash != null) {
            videoAdapter.setTagHash(tagHash);
        }
        videoAdapter.setMixType(mixType);
        videoAdapter.setOnLoadMoreListener(() -> loadMore(), recyclerView);
        videoAdapter.openLoadAnimation(1);
        videoAdapter.setNotDoAnimationCount(5);
        videoAdapter.setPreLoadNumber(2);
        LoadMoreFooter loadMoreFooter = new LoadMoreFooter();
        videoAdapter.setLoadMoreView(loadMoreFooter);
        // Load-more stays off until there is data; showData and applyData switch it back on.
        videoAdapter.setEnableLoadMore(!videoAdapter.getData().isEmpty());

        View emptyView = getLayoutInflater().inflate(R.layout.view_feed_empty, null, false);
        emptyImage = (ImageView) emptyView.findViewById(R.id.iv_empty);
        loadingImage = (ImageView) emptyView.findViewById(R.id.iv_load);
        loadingImage.setVisibility(View.GONE);
        videoAdapter.setEmptyView(emptyView);
        layoutManager = new SpeedyLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
        // All three scroll listeners share the same layoutManager, so the positions they see match
        // the adapter's layout.
        recyclerView.addOnScrollListener(scrollVideoController=new ScrollVideoController(videoAdapter, layoutManager,isGifApi()));
        // The first helper's callback feeds the viewed set and the second helper's callback feeds
        // the shown set, both through collectItems.
        recyclerView.addOnScrollListener(gridShowRecordHelper=new GridScrollShowRecordHelper((i,j)-> onGridHidden(i,j),layoutManager));
        recyclerView.addOnScrollListener(gridShowRecordHelperV2=new GridScrollShowRecordHelperV2((i, j)-> onGridShown(i,j),layoutManager));
    }

    private void onEmptyClick(View v) {
        scrollToTopAndRefresh("feed_history");
    }

    private void loadMore() {
        presenter.load(false);
        if (isVideoType()) {
            refreshType = "down_refresh";
            loadStartTime = System.currentTimeMillis();
        }
    }

    private void onGridHidden(int startPositon, int endPostion){
        collectItems(startPositon, endPostion,false);
    }
    private void onGridShown(int startPosition, int endPosition){
        collectItems(startPosition, endPosition,true);
    }
    /**
     * Normalises the range before walking it. For example, from=7, to=3 becomes 3..7, and with 5
     * items to is clamped to 4, giving 3..4. An empty adapter returns before the loop.
     */
    private void collectItems(int from, int to, boolean show){
        if(from>to){
            int tmp =from;
            from=to;
            to=tmp;
        }
        if(from<0){
            from=0;
        }
        if(videoAdapter.getData().isEmpty()){
            return ;
        }
        if(to>=videoAdapter.getData().size()){
            to=videoAdapter.getData().size()-1;
        }
        for(int i=from; i<=to; i++){
            VideoEntity videoEntity = videoAdapter.getItem(i);
            if(videoEntity==null){
                continue;
            }
            // list cards record their own children
            if(VideoEntity.isMomentListType(videoEntity)||VideoEntity.isImageListType(videoEntity)){
                // A holder can only be found while its card is laid out, so an off-screen list
                // card is skipped.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
                if(viewHolder!=null && viewHolder instanceof SearchCardHolder){
                    if(show){
                        ((SearchCardHolder) viewHolder).recordShown();
                    } else {
                        ((SearchCardHolder) viewHolder).recordViewed();
                    }
                }
            } else {
                if (show) {
                    pendingShowItems.add(videoEntity);
                } else {
                    pendingReportItems.add(videoEntity);
                }
            }
        }
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.base_color_accent);
        swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh());
    }

    private void onSwipeRefresh() {
        // Stops the current player before reloading the list that holds its item.
        videoAdapter.stopPlayer();
        presenter.load(true);
        if (isVideoType()) {
            refreshType = "up_refresh";
            loadStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void showData(List<VideoEntity> entities) {
        if (entities != null) {
            // Replaces the whole list and re-enables load-more, but only when the loader passed a
            // non-null list.
            videoAdapter.setNewData(entities);
            videoAdapter.setEnableLoadMore(true);
            videoAdapter.loadMoreComplete();
        }

        // Reported as blank here and as empty from applyData; emptyReported keeps only the first
        // of the two.
        if (videoAdapter.getData().isEmpty() && !emptyReported) {
            statsReporter.reportEmpty("blank", this);
            emptyReported = true;
        }
    }

    private boolean canLoadFeed() {
        // True for mix type 0 or any API-path feed. It gates player actions, the scan card, feed
        // caching, the hasMore override and the empty-refresh clear in applyData.
        return mixType == 0 || !TextUtils.isEmpty(apiPath);
    }

    @Override
    public void onDataLoaded(List<VideoEntity> items, boolean refresh, boolean hasMore) {

        // For loadable feeds, the loader's flag is replaced: a null or empty page sets it to true,
        // and applyData turns that into loadMoreEnd.
        if(canLoadFeed()) {
            FeedDataManager.getInstance().cacheFeed(items);
            // an empty page ends loading more
            hasMore = items == null || items.isEmpty();
        }

        applyData(items, refresh, hasMore);

        if (isVideoType() && loadStartTime > 0) {
            // If the load started at 1000 ms and returns at 1350 ms, 350 is reported together with
            // the item count, and loadStartTime is cleared.
            statsReporter.reportRefresh(refreshType, this, "succ", (int)(System.currentTimeMillis() - loadStartTime), items == null ? 0 : items.size());
            loadStartTime = 0;
        }
    }

    @Override
    public void onHistoryLoaded(List<VideoEntity> data, boolean refresh, boolean hasNext, boolean historyOlder, boolean historyNewer) {
        // A history divider is inserted at index 0 only when both the older and newer flags are
        // set. The caller's list is modified in place.
        if(data!=null && (historyOlder & historyNewer)){
            data.add(0,VideoEntity.newHistoryDividerEntity());
        }
        applyData(data, refresh, hasNext);
        if(refresh && videoAdapter.getData().size()>0) {
            ToastUtils.show(getActivity(),R.string.no_more_data);
        }
    }

    private void applyData(List<VideoEntity> items, boolean refresh, boolean hasMore){
        if (refresh) {
            // The first refresh tries to add the scan card. Once it has been added, each later
            // refresh removes it, so it is visible for at most one refresh cycle.
            if(!whatsappScanShown){
                showWhatsappScanCard();
            } else if(whatsappScanShown && whatsappScanView!=null){
                videoAdapter.removeHeaderView(whatsappScanView);
            }
            if(items != null && !items.isEmpty()){
                videoAdapter.setNewData(items);
            } else {
                // An empty refresh clears the list only for feeds that fail canLoadFeed; loadable
                // feeds keep their current items.
                if(!canLoadFeed()){
                    videoAdapter.getData().clear();
                    videoAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (items != null && !items.isEmpty()) {
                videoAdapter.addData(items);
            }
        }
        videoAdapter.setEnableLoadMore(true);

        // A true flag ends load-more; false only completes the current page.
        if(hasMore) {
            videoAdapter.loadMoreEnd(refresh);
        } else {
            videoAdapter.loadMoreComplete();
        }
        // The spinner is cleared 400 ms later rather than at once.
        scheduleStopRefresh();
        statsReporter.reportViewed(pendingReportItems, this);
        statsReporter.reportShown(pendingShowItems, this);
        // After a refresh on a visible page, the exposure and autoplay checks are run again,
        // because new items can be on screen without any scroll.
        if(refresh && isUserVisible()) {
            gridShowRecordHelper.scheduleRecord();
            gridShowRecordHelperV2.scheduleRecord();
            scrollVideoController.scheduleVisibilityCheck(recyclerView);
        }
        // The empty view shows the empty drawable in place of the loading image.
        if(videoAdapter.getData().isEmpty()){
            emptyImage.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            ImageLoaderHolder.getInstance().getLoader().load(this, emptyImage, R.drawable.img_empty);
        }
        if (videoAdapter.getData().isEmpty() && !emptyReported) {
            statsReporter.reportEmpty("empty", this);
            emptyReported = true;
        }
    }

    private void scheduleStopRefresh() {
        swipeRefreshLayout.postDelayed(() -> stopRefresh(), 400);
    }

    private void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadFail(String msg) {
        // Any failure, whether initial or paging, marks load-more as failed and clears the
        // spinner. An empty message falls back to the generic load_failed string.
        videoAdapter.loadMoreFail();
        scheduleStopRefresh();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(R.string.load_failed);
        } else {
            ToastUtils.show(msg);
        }
        if (isVideoType() && loadStartTime > 0) {
            // Failures are timed like successes, with fail status and 0 items.
            statsReporter.reportRefresh(refreshType, this, "fail", (int)(System.currentTimeMillis() - loadStartTime), 0);
            loadStartTime = 0;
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
    public String getPageName() {
        return getReferer();
    }

    @Override
    public void onDestroyView() {
        if (videoAdapter != null) {
            videoAdapter.releasePlayer();
        }
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPageTag() {
        // Mix types 0, 4, 7 and 10 map to vid; 1, 5, 8 and 11 map to img; 2 maps to tg. Other
        // types, such as -1, use topTab when both apiPath and topTab are set, with video in any
        // case mapped to vid. For example, Video gives vid and Gif gives Gif; otherwise the result
        // is vid.
        switch (mixType) {
            case 0:
            case 4:
            case 7:
            case 10:
                return "vid";
            case 1:
            case 5:
            case 8:
            case 11:
                return "img";
            case 2:
                return "tg";
            default:
                return (!TextUtils.isEmpty(apiPath) && !TextUtils.isEmpty(topTab)) ? ("video".equals(topTab.toLowerCase()) ? "vid" : topTab) : "vid";
        }
    }

    @Override
    public void onTagUpdated(String tagItemId) {
    }

    @Override
    public void onHomeTabReselect() {
        scrollToTopAndRefresh("home_tab");
    }

    private void scrollToTopAndRefresh(String reason) {
        recyclerView.scrollToPosition(0);
        // The refresh is posted so the scroll is queued first. The reason, such as feed_history or
        // home_tab, becomes the timing label.
        swipeRefreshLayout.post(() -> refreshWithType(reason));
    }

    private void refreshWithType(String refreshType) {
        swipeRefreshLayout.setRefreshing(true);
        presenter.load(true);
        if (isVideoType()) {
            this.refreshType = refreshType;
            loadStartTime = System.currentTimeMillis();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveVideoEvent videoEvent) {
        if(videoAdapter==null || isDetached()){
            return ;
        }
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        if(firstPos==RecyclerView.NO_POSITION || lastPos==RecyclerView.NO_POSITION){
            return ;
        }
        int headerCount = videoAdapter.getHeaderLayoutCount();
        // Walks visible positions from last to first, so a removal does not shift positions still
        // to be checked. Only visible items are matched. Layout position minus header count gives
        // the data index: with one header, layout positions 2..5 map to data 1..4.
        for(int i=lastPos; i>=firstPos; i--){
            int dataPos = i - headerCount;
            if(dataPos<0 || dataPos>=videoAdapter.getData().size()){
                continue;
            }
            VideoEntity item = videoAdapter.getItem(dataPos);
            if(item==null){
                continue;
            }
            if(FormatUtils.isEqual(videoEvent.item.getItemId(), item.getItem_id())) {
                videoAdapter.removeItem(dataPos, item);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseContentEntity bean) {
        if(videoAdapter == null || isDetached()){
            return ;
        }
        List<VideoEntity> list =  videoAdapter.getData();
        for(int i = 0; i < list.size(); i++){
            VideoEntity beanI = list.get(i);
            // The same instance is already up to date and only needs a rebind. Another instance
            // with the same item id first has its like, favourite and comment fields copied. The
            // loop stops at the first match.
            if(bean == beanI){
                videoAdapter.refreshItem(i+videoAdapter.getHeaderLayoutCount());
                break;
            } else if(bean != beanI && bean.getItem_id().equals(beanI.getItem_id())){
                beanI.setIslike(bean.isIslike());
                beanI.setLike(bean.getLike());
                beanI.setClickFavorite(bean.isClickFavorite());
                beanI.setComment(bean.getComment());
                videoAdapter.refreshItem(i+videoAdapter.getHeaderLayoutCount());
                break;
            }
        }
    }

    /**
     * Runs on the main thread. Entities are changed there, and a redraw is requested on the UI
     * thread only while the page is not visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowChangedEvent event) {
        if(videoAdapter==null || isDetached()){
            return ;
        }
        List<VideoEntity> items = videoAdapter.getData();
        for(VideoEntity entity : items){
            // Every item by the matching author is updated, since one author can appear in several
            // cards.
            if(entity.getAuthor()!=null && FormatUtils.isEqual(entity.getAuthor().getUid(),event.uid)){
                entity.getAuthor().setIs_following(event.isFollowing);
                entity.getAuthor().setFollowers(event.followers);
                if(!isUserVisible()) {
                    runOnUiThread(() -> refreshAdapter());
                }
            }
        }
    }

    private void refreshAdapter(){
        // Guards the posted callback, which can run after the fragment has lost its activity or
        // adapter.
        if(getActivity()==null||videoAdapter==null){
            return ;
        }
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onExtraDataLoaded(List<VideoEntity> entities) {
        if (entities != null && !entities.isEmpty()) {
            videoAdapter.insertData(entities);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoAdapter != null && outState != null) {
            List<VideoEntity> cacheData = videoAdapter.getData();
            // An empty list saves nothing, so restoration falls back to a normal load.
            if (cacheData.size() <= 0) {
                return;
            }
            // The key from getPageKey is the only thing written to the Bundle; setupFeed reads it
            // back and removes the cached list.
            String cacheKey = getPageKey();
            outState.putString("feed_cache_key", cacheKey);
            ListCacheManager.getInstance().putCachedList(cacheKey, cacheData);
        }
    }
}
