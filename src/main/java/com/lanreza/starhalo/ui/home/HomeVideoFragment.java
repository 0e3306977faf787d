/*
 * A paged list of video entities that picks its feed presenter from the fragment arguments, shows
 * each loaded page through a video adapter, and reacts to player callbacks and EventBus events.
 * newInstance or newTabInstance fill the argument bundle. initData reads it, builds the presenter
 * and adapter, and registers with EventBus; onDestroyView unregisters. initViews creates the
 * scroll listener and exposure tracker that afterLoad later uses. Every page arrives through
 * showListPage or showHistoryList and then goes through afterLoad. Like, follow and no-interest
 * events change or remove matching items in place.
 */
package com.lanreza.starhalo.ui.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.view.LoadingView;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.event.NoInterestEvent;
import com.lanreza.starhalo.event.ShowWhatsappTispEvent;
import com.lanreza.starhalo.helper.DuplicateFilter;
import com.lanreza.starhalo.helper.ExposureTracker;
import com.lanreza.starhalo.ui.detail.FeedListPresenter;
import com.lanreza.starhalo.ui.home.adapter.VideoAdapter;
import com.lanreza.starhalo.ui.home.adapter.VideoPlayerView;
import com.lanreza.starhalo.ui.tag.adapter.SearchCardHolder;
import com.lanreza.starhalo.ui.widget.PageErrorView;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts both as the main feed view and as the view of a FeedListPresenter: similar items that
 * presenter loads come back through onLoadSuccess.
 */
public class HomeVideoFragment extends BaseListFragment<VideoEntity>
        implements com.lanreza.starhalo.ui.detail.FeedListContract.FeedListView, FeedContract.FeedView, FeedConfig, StatKeyProvider {
   /**
    * Built in setupAdapter and returned by createAdapter; the event handlers and player callbacks
    * all read from and write to this adapter.
    */
   com.lanreza.starhalo.ui.home.adapter.VideoAdapter adapter8;
   /**
    * Set in initData only when arguments exist, and handed to the base list through
    * createPresenter.
    */
   FeedContract.FeedPresenter dataSource;
   FeedReporter scanTipHelper;
   /**
    * Tab instances store -1 here. The value 0, or a non-empty apiPath, makes hasDataSource true,
    * and getContentType maps the value to a content label.
    */
   int mixType;
   String tagHash;
    String tagItemId;
    String topTab;
    String botTab;
   String apiPath;
   boolean recoAll;
    boolean tabReco;
   View scanView;
   InfiniteScrollListener scrollListener;
   private ExposureTracker impressionTracker;
    /**
     * Set once the scan header has been added, so the next refresh removes the header instead of
     * adding it again.
     */
    private boolean scanHeaderShown;

   /**
    * The tag hash and language are stored only when non-null, so initData reads null for them
    * otherwise; the other strings are stored even when null.
    */
   public static HomeVideoFragment newInstance(int mixType, String tagHash,
                                              String top, String bot,
                                              String referer, String lang, String uid, String tagItemId) {
       Bundle args = new Bundle();
        args.putInt("mix_type", mixType);
        if (tagHash != null) {
            args.putString("key_tag_hash", tagHash);
        }
        args.putString("top_tab", top);
        args.putString("bot_tab", bot);
        args.putString("uid", uid);
        args.putString("tagItemId", tagItemId);
       setPrePageReferer(args, referer);
       if (lang != null) {
           args.putString("lang", lang);
        }
       HomeVideoFragment fragment = new HomeVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mix_type -1 and isTabReco true make initData build a HomeFeedPresenter whenever the path is
     * non-empty.
     */
    public static HomeVideoFragment newTabInstance(String path,
                                                   String top, String bot,
                                                   String referer, boolean isRecoAll) {
       Bundle args = new Bundle();
        args.putInt("mix_type", -1);
        args.putString("top_tab", top);
        args.putString("bot_tab", bot);
        args.putString("api_path", path);
        args.putBoolean("isTabReco", true);
        args.putBoolean("isRecoAll", isRecoAll);
        setPrePageReferer(args, referer);
        HomeVideoFragment fragment = new HomeVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected void initData(Bundle savedInstanceState) {
       Bundle bundle = getArguments();
        if (bundle != null) {
            mixType = bundle.getInt("mix_type", 0);
            topTab =  bundle.getString("top_tab", "");
            botTab =  bundle.getString("bot_tab", "");
            tagHash = bundle.getString("key_tag_hash");
            tagItemId = bundle.getString("tagItemId");
           String lang = bundle.getString("lang");
           String uid = bundle.getString("uid");
            apiPath = bundle.getString("api_path");
            recoAll = bundle.getBoolean("isRecoAll", false);
            tabReco = bundle.getBoolean("isTabReco", false);
           // With no path, the presenter is built from mix type, tag, language and user id. A tab
           // instance with a path, for example newTabInstance("gif/reco/all", ...), gets a
           // HomeFeedPresenter; any other path gets the path-based BaseFeedPresenter.
           if (TextUtils.isEmpty(apiPath)) {
               dataSource = new BaseFeedPresenter(this, mixType, tagHash, lang, uid, tagItemId);
            } else {
                if (tabReco) {
                    dataSource = new HomeFeedPresenter(this, apiPath, topTab, recoAll);
                } else {
                    dataSource = new BaseFeedPresenter(this, apiPath, topTab);
                }
           }
        }
        // Runs after the arguments are read, because setupAdapter uses tagHash and mixType.
        setupAdapter(savedInstanceState);

        scanTipHelper = new FeedReporter();

        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

   @Override public void onLazyInitView(Bundle savedInstanceState) {
       // Skips the refresh when setupAdapter has already restored cached items from saved state.
       if (isAutoRefresh() && adapter8.getData().isEmpty()) {
           startRefresh();
        }
    }

   @Override protected BaseQuickAdapter<VideoEntity, BaseViewHolder> createAdapter() {
       return adapter8;
    }

   @Override protected LoadingView createPresenter() {
       return dataSource;
    }

   @Override public void onSupportInvisible() {
       super.onSupportInvisible();
       // Flushes the exposure records gathered while the page was shown.
       impressionTracker.report();
       adapter8.onHostResume();
    }

   @Override public void onSupportVisible() {
       super.onSupportVisible();
       adapter8.resumeFeed();
       // Hides the scan header if storage permission was granted while the page was away.
       hideScanHeaderIfGranted();
    }

    public void hideScanHeaderIfGranted() {
        // Only read access is checked here; scanView stays null when the header was never
        // inflated.
        if (getActivity().getPackageManager().checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            if (scanView != null){
                scanView.setVisibility(View.GONE);
            }
        }
    }

    private void addWhatsappScanHeader() {
       // All three must hold: the feed has a data source, the referer contains "status_all" in any
       // case, and the presenter says the storage tip should show.
       if (hasDataSource() && getReferer().toLowerCase().contains("status_all") && dataSource.shouldShowStorageTip(getActivity())) {
            scanView = getLayoutInflater().inflate(R.layout.whatsapp_scan_layout, null, false);
            scanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for both storage permissions; on grant it posts the tip event and hides
                    // the header, and a denial leaves the header in place.
                    PermissionUtils.requestPermissionsWithCallback(HomeVideoFragment.this.getContext(), 0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            EventBus.getDefault().post(new ShowWhatsappTispEvent());
                            scanView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onDenied(String[] deniedPermissions, boolean canShowAgain) {
                        }
                    });
                    // The click is reported whatever the permission outcome turns out to be.
                    scanTipHelper.reportScanStatusClick();
               }
            });
            adapter8.addHeaderView(scanView);
            // Stored both in preferences and in the local flag, so the header is added at most
            // once for this fragment.
            SpUtils.putBoolean("key_has_show_whatsapp_scan", true);
            scanHeaderShown = true;
            scanTipHelper.reportScanStatusShow();
        }
    }

   /**
    * True for a path containing "gif/reco/all", or one containing both "reco/tab_reco" and
    * "stype=gif"; "reco/tab_reco?stype=gif" qualifies. The result tunes the
    * InfiniteScrollListener.
    */
   boolean isGifFeed() {
       return !TextUtils.isEmpty(apiPath) && (apiPath.contains("gif/reco/all")
                ||(apiPath.contains("reco/tab_reco") && apiPath.contains("stype=gif")));
    }

   private void setupAdapter(Bundle savedInstanceState) {
        adapter8 = new com.lanreza.starhalo.ui.home.adapter.VideoAdapter(getActivity(), this);
        // Cached items are restored before the listeners are attached, so onLazyInitView can see a
        // non-empty list.
        ListCacheManager.getInstance().restoreAdapterData(savedInstanceState, adapter8);
       adapter8.setPlayerListener(playerEventListener);
       // Cards entering view are added to the exposure tracker with false, and cards leaving view
       // with true.
       adapter8.setCardListener(new SearchCardHolder.VisibleItemsListener() {
            @Override public void onItemsShown(Set<VideoEntity> items) {
                impressionTracker.addRecords(items, false);
            }

            @Override public void onItemsHidden(Set<VideoEntity> items) {
                impressionTracker.addRecords(items, true);
            }
        });
       // Any item click reloads the whole feed through startRefresh.
       adapter8.setItemClickListener(v -> refreshOnClick(v));
       String finalTagHash = tagHash;
       if (finalTagHash != null) adapter8.setSourceTag(finalTagHash);
       adapter8.setFeedType(mixType);
    }

    private void refreshOnClick(View view) {
        startRefresh();
    }

    @Override protected void initViews(View rootView) {
        super.initViews(rootView);
       // The cast requires the base fragment's layout manager to be a LinearLayoutManager.
       LinearLayoutManager layoutManager = (LinearLayoutManager) this.layoutManager;
        recyclerView.addOnScrollListener(scrollListener = new InfiniteScrollListener(adapter8, layoutManager, isGifFeed()));
        // The tracker looks up items by position through the adapter, so it always sees the
        // current list.
        impressionTracker = new ExposureTracker(recyclerView, new ExposureTracker.ItemDataProvider() {
            @Override public BaseContentEntity getItem(int position) {
                return (BaseContentEntity) adapter8.getItem(position);
            }

            @Override public int getItemCount() {
                return adapter8.getItemCount();
            }
        }, this);
    }

   @Override public void showList(List<VideoEntity> list) {
       super.showList(list);
    }

   private boolean hasDataSource() {
        // For example, mixType 1 with no path gives false. Such feeds skip duplicate filtering,
        // the scan header and player event handling.
        return (mixType == 0 || !TextUtils.isEmpty(apiPath));
    }

   @Override public void showListPage(List<VideoEntity> list, boolean refresh, boolean hasNext) {
       if (hasDataSource()) {
           // The page goes through the shared primary DuplicateFilter before it is shown.
           DuplicateFilter.getPrimary().filter(list);
           // The presenter's hasNext is replaced by whether the filtered page is null or empty. A
           // page of 5 items passes false on to the base list and to afterLoad.
           hasNext = (list == null || list.isEmpty());
        }

        super.showListPage(list, refresh, hasNext);

        afterLoad(list, refresh, hasNext);
    }

    @Override
    public void showHistoryList(List<VideoEntity> list, boolean isAuto, boolean refreshHistoryNoMore, boolean isShowNoMore,
                                   boolean hasNext) {
        // A history divider goes at the top only when the list exists and both isShowNoMore and
        // hasNext hold.
        if (list!=null&&isShowNoMore&&hasNext){
            list.add(0, VideoEntity.newHistoryDividerEntity());
        }
        // isAuto is passed in the refresh slot and refreshHistoryNoMore in the hasNext slot, both
        // here and in afterLoad.
        super.showListPage(list, isAuto, refreshHistoryNoMore);

        afterLoad(list, isAuto, refreshHistoryNoMore);
        // Shows the no-more-data toast only for automatic loads that leave items on screen.
        if (isAuto && adapter8.getData().size() > 0) {
            ToastUtils.showShort(getActivity(), R.string.no_more_data);
        }
    }

    private void afterLoad(List<VideoEntity> list, boolean refresh, boolean hasNext) {
        if (refresh) {
            // scanHeaderShown turns true only when the header is actually added, so each refresh
            // retries until the conditions are met; after that, the next refresh removes the
            // header.
            if (!scanHeaderShown) {
                addWhatsappScanHeader();
            } else if (scanHeaderShown && scanView != null) {
                adapter8.removeHeaderView(scanView);
            }
        }

        // Passes the refresh flag so the tracker can treat a reloaded list differently from an
        // appended page.
        impressionTracker.report(refresh);

        // The scroll listener is told about refreshes only while the page is visible.
        if (refresh && isSupportVisible()) {
            scrollListener.onRefreshed(recyclerView);
        }

    }

   @Override public void showError(String msg) {
       super.showError(msg);
    }

    @Override public String getTopTab() {
        return topTab;
    }

    @Override public String getBotTab() {
        return botTab;
    }

    @Override public String getPageReferer() {
        return getReferer();
    }

    /**
     * Failed similar-item loads leave the list unchanged.
     */
    @Override public void onLoadFailed(String msg) {

    }

   //destroy

   @Override public void onDestroyView() {
       if (adapter8 != null) {
            // The player is released before the base class tears down the views that hold it.
            adapter8.releasePlayer();
        }

        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

   /**
    * Assigned at construction, so it already exists when setupAdapter installs it on the adapter.
    */
   com.kk.taurus.playerbase.receiver.OnReceiverEventListener playerEventListener = this::onPlayerEvent;

   private void onPlayerEvent(int event, Bundle bundle) {
       switch (event) {
           case -254:
               // Event -254 starts a similar-item load for the current content; feeds without a
               // data source ignore it.
               if (!hasDataSource()) break;

               BaseContentEntity entity = adapter8.getCurrentContent();
               if (entity != null) {
                   // Related results come back through onLoadSuccess, which inserts them into
                   // the adapter.
                   new FeedListPresenter(this, 0, true)
                           .loadSimilar(entity.getItem_id(), entity.getRoute(), 1);
               }
               break;
           case -256://need input comment
                if (!hasDataSource()) break;
               // Event -256 opens comment input on the player at the current index. Other event
               // codes are ignored.
               int curIndex = adapter8.getCurrentIndex();
               VideoPlayerView playerView = adapter8.getPlayerViewAt(curIndex);
               if (playerView != null) playerView.showCommentInput();
               break;
       }
    }

   @Override protected boolean isTrackingRefresh() {
       return true;
    }

   @Override protected StateView getErrorView() {
       // Each call builds a new error view.
       return new PageErrorView(getActivity());
    }

   @Override protected View getEmptyView() {
       return new CommonEmptyView(getActivity(), R.drawable.img_empty, getString(R.string.empty));
    }

   public String getContentType() {
       // For example, mixType 5 gives "img". mixType -1 with a path and top tab "Video" gives
       // "vid", and with top tab "gif" gives "gif"; every other case gives "vid".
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
                if (!TextUtils.isEmpty(apiPath) && !TextUtils.isEmpty(topTab)) {
                    if ("video".equals(topTab.toLowerCase())) {
                        return "vid";
                    } else {
                        return topTab;
                    }
                }

               return "vid";
        }
    }

   /**
    * Also resets the adapter's playback and scrolls to the top. The null checks cover calls made
    * before the adapter or views exist.
    */
   @Override public void startRefresh() {
       super.startRefresh();
       if (adapter8 != null) {
           // Clears playback state before the list reloads.
           adapter8.resetPlayback();
       }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEvent(NoInterestEvent event) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null
                || event == null) return;

        if (adapter8 == null || isDetached()) {
            return;
        }
       LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

       int startItemIndex = manager.findFirstVisibleItemPosition();
       int lastItemIndex = manager.findLastVisibleItemPosition();

       // Either index is -1 when no item is visible.
       if (startItemIndex == -1 || lastItemIndex == -1) return;

       // Walking from the last visible position down means a removal cannot shift positions still
       // to be checked. Subtracting the header count turns an adapter position into a data index;
       // with one header, position 3 maps to index 2.
       for (int i = lastItemIndex; i >= startItemIndex; i--) {
           int dataIndex = i - adapter8.getHeaderLayoutCount();
           VideoEntity entity = (VideoEntity) adapter8.getItem(dataIndex);
            // positions outside the data (e.g. the header or the load-more footer) have no item
            if (entity != null && FormatUtils.isEqual(event.content.getItemId(), entity.getItem_id())) {
                adapter8.removeEntity(dataIndex, entity);
            }
        }
    }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEvent(BaseContentEntity feedEntity) {
        if (adapter8 == null || isDetached()) {
            return;
        }

        //update data source
       List<VideoEntity> datas = adapter8.getData();
       for (int i = 0; i < datas.size(); i++) {
            VideoEntity entity = datas.get(i);
            if (feedEntity == entity) {
                adapter8.refreshOperaAt(i + adapter8.getHeaderLayoutCount());
               break;
            }

            if (feedEntity.getItem_id().equals(entity.getItem_id())) {
                entity.setIslike(feedEntity.isIslike());
                entity.setLike(feedEntity.getLike());
                entity.setClickFavorite(feedEntity.isClickFavorite());
                entity.setComment(feedEntity.getComment());
                adapter8.refreshOperaAt(i + adapter8.getHeaderLayoutCount());
               break;
            }
        }

    }

   /**
    * Runs on the main thread and changes author fields there. A redraw is posted only while the
    * page is hidden, once per matching item.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEvent(FollowEvent event) {

        if (adapter8 == null || isDetached()) {
            return;
        }

        for (VideoEntity feedEntity : (List<VideoEntity>) adapter8.getData()) {
            if (feedEntity.getAuthor() != null && FormatUtils.isEqual(feedEntity.getAuthor().getUid(), event.uid)) {
                // The event's type goes into the follow flag and its action into the follower
                // value of every item by that author.
                feedEntity.getAuthor().setIs_following(event.type);
                feedEntity.getAuthor().setFollowers(event.action);

                if (!isSupportVisible()) {
                    ExecutorHolder.runOnUiThread(this::refreshAdapter);
                }
            }
        }
    }

    private void refreshAdapter() {
        // Skips the redraw once the activity is gone or no adapter exists.
        if (getActivity() != null && adapter8 != null) {
            adapter8.notifyDataSetChanged();
        }
    }

   @Override public boolean isViewDestroyed() {
        return isDestroyed2();
    }

   @Override public void onLoadSuccess(List<VideoEntity> list) {
       // Results of loadSimilar arrive here; an empty result leaves the list unchanged.
       if (list == null || list.isEmpty()) {
           return;
        }

        adapter8.insertRecommended(list);
    }

   @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter items that setupAdapter restores from this bundle when the fragment is
        // recreated.
        ListCacheManager.getInstance().saveAdapterData(outState, adapter8);
    }
}
