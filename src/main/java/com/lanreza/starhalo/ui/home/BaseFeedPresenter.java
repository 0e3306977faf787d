/*
 * Loads feed pages for a view from one of several sources chosen by the integer feedType: stored
 * favorites from the app database (4 to 6), a search request (16 to 18), or a network feed request
 * whose variant depends on feedType, tag, channelId, keyword or ids. Each response is dropped if
 * view.isDestroyed2() is true; otherwise items are merged with operation ads, tagged by
 * prepareItems and delivered through showList, showError or showHistoryList. The shared page field
 * is reset on refresh and advanced after a successful response, so a list must start with a
 * refresh and then issue load-more calls in sequence. When a JSON cache or history helper exists,
 * refresh results are saved there, and empty or status-2 responses fall back to stored history.
 */
package com.lanreza.starhalo.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.db.FeedFavorite;
import com.lanreza.starhalo.entity.AdEntity;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.FeedListRequestEntity;
import com.lanreza.starhalo.entity.SearchDataEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.feedad.AdLoaderHelper;
import com.lanreza.starhalo.helper.FeedListHistoryHelper;
import com.lanreza.starhalo.helper.JsonCacheStore;
import com.lanreza.starhalo.api.FeedListRequest2;
import com.lanreza.starhalo.api.SearchRequest;
import com.lanreza.starhalo.ui.home.FeedContract.FeedPresenter;
import com.lanreza.starhalo.ui.home.FeedContract.FeedView;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Which constructor ran decides which of cache, localCache, tag, channelId, keyword and ids are
 * set, and the load methods branch on whether those are null or empty.
 */
public class BaseFeedPresenter implements FeedPresenter {
    protected FeedView view;
    protected int feedType;
    protected String channelId;
    /**
     * Null when the ids constructor is used, which makes loadCache a no-op and skips every cache
     * write in loadFeed.
     */
    protected JsonCacheStore<List<VideoEntity>> cache;
    private String searchKeyword;
    protected String tag;
    protected String pageToken;
    /**
     * 1-based page number; favorites, author, tag, similar and search requests send it, and
     * successful responses advance it.
     */
    protected int page;
    protected String ids;
    protected String keyword;
    protected String source;
    /**
     * Set only by the tag constructor; while null, loadFeed never falls back to stored history and
     * never records any.
     */
    protected FeedListHistoryHelper localCache;

    public BaseFeedPresenter(FeedView view, int feedType, String channelId, String pageToken, String keyword, String source) {
        this.view = view;
        this.feedType = feedType;
        this.channelId = channelId;
        this.pageToken = pageToken;
        this.keyword = keyword;
        this.page = 1;

        this.source = source;

        // The key joins feedType, channelId and keyword with the header value under k_lan. For
        // example, feedType 2 with channelId "abc" and no keyword gives "feed_cache_2abc" plus
        // that value, so each channel, keyword and header value gets its own cache.
        String cacheName = "feed_cache_" + feedType;
        if (channelId != null) {
            cacheName = cacheName + channelId;
        }
        if (!TextUtils.isEmpty(keyword)) {
            cacheName = cacheName + keyword;
        }
        cache = new JsonCacheStore<>(cacheName + HeaderMap.getInstance().getHeader("k_lan"));
    }

    /**
     * Used for id-driven lists, where type 14 sends ids to the similar-items request; no cache or
     * history helper is created here.
     */
    public BaseFeedPresenter(FeedView view, int feedType, String ids) {
        this.view = view;
        this.feedType = feedType;
        this.ids = ids;
        this.page = 1;
    }

    /**
     * Tag-based feed: feedType -1 routes loadFeed to fetchFeedList, and both the JSON cache and
     * the history helper are keyed by tag plus the k_lan header value.
     */
    public BaseFeedPresenter(FeedView view, String tag, String abTag) {
        this.view = view;
        this.page = 1;
        this.feedType = -1;
        this.tag = tag;
        String cacheName = "feed_cache_" + tag + abTag + HeaderMap.getInstance().getHeader("k_lan");
        cache = new JsonCacheStore<>(cacheName);
        localCache = new FeedListHistoryHelper(view.getContext(), tag
                                                                , HeaderMap.getInstance().getHeader("k_lan"));
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void loadCache() {
        if (cache == null) {
            return;
        }
        // The result is delivered only while the view is alive; a null result, meaning nothing is
        // cached, shows nothing, so the view keeps whatever it already had.
        cache.loadAsync(view.getContext(), new JsonCacheStore.ResultCallback<List<VideoEntity>>() {
            @Override
            public void callback(List<VideoEntity> result) {
                if(view.isDestroyed2()) {
                    return;
                }
                if (result != null) {
                    view.showCachedList(result);
                }
            }
        }, new TypeToken<List<VideoEntity>>(){}.getType());
    }

    private boolean isFavoriteType() {
        return 4 == feedType
                || 5 == feedType
                || 6 == feedType;
    }

    /**
     * Reads one page of 10 favorites on a background executor keyed by view.getKey(), then fetches
     * their current details over the network. feedType 4, 5 and 6 map to stored types 0, 1 and 2
     * and to subCtype "video", "picture" and "moment"; any other feedType returns without any view
     * callback.
     */
    public void loadFavorites(final boolean refresh) {
        if (refresh) {
            this.page = 1;
        }
        ExecutorHolder.BackgroundExecutor.execute(view.getKey(),
                new Runnable() {
                    @Override
                    public void run() {
                        String type = "";
                        List<FeedFavorite> favorites = null;
                        try {
                            if (4 == feedType) {
                                // The offset is (page - 1) * 10, so page 3 reads starting from row
                                // 20.
                                favorites = AppDatabase.getInstance(view.getContext()).feedFavoriteDao().getAllByTypeAndPage(0, 10, (page - 1) * 10);
                                type = "video";
                            } else if (5 == feedType) {
                                favorites = AppDatabase.getInstance(view.getContext()).feedFavoriteDao().getAllByTypeAndPage(1, 10, (page - 1) * 10);
                                type = "picture";
                            } else if (6 == feedType) {
                                favorites = AppDatabase.getInstance(view.getContext()).feedFavoriteDao().getAllByTypeAndPage(2, 10, (page - 1) * 10);
                                type = "moment";
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            // A failed query leaves favorites null, which is then reported below
                            // as an empty, finished list.
                            e.printStackTrace();
                        }
                        if (favorites == null || favorites.isEmpty()) {
                            ExecutorHolder.BackgroundExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(view.isDestroyed2()) {
                                        return;
                                    }
                                    view.showList(null, refresh, true);
                                }
                            });
                            return;
                        }
                        // Item ids are joined with commas and the trailing comma is cut off, so
                        // items 12 and 34 give "12,34". The list is known to be non-empty here, so
                        // the substring end is never negative.
                        StringBuffer ids = new StringBuffer();
                        for (FeedFavorite favorite : favorites) {
                            ids.append(favorite.getItemId());
                            ids.append(",");
                        }
                        final String finalType = type;
                        FeedListRequest2.fetchCollectInfo(
                                ids.substring(0, ids.length() - 1),
                                new NetworkRequest2.ResponseCallback<FeedListRequestEntity>() {
                            @Override
                            public void onSuccess(FeedListRequestEntity entity, Object tag, boolean fromCache) {
                                if(view.isDestroyed2()) {
                                    return;
                                }
                                if (entity != null) {
                                    if (entity.isSuccess()) {
                                        List<VideoEntity> items = entity.getData();
                                        if (items != null) {
                                            // Walks backwards so that removing a mismatched item
                                            // does not shift indices still to be visited. Kept
                                            // items get the response abtag if they lack one and
                                            // are marked as favorited.
                                            for (int i = items.size() - 1; i >= 0; i--) {
                                                VideoEntity videoEntity = items.get(i);
                                                if (!FormatUtils.isEqual(finalType, videoEntity.getSubCtype())) {
                                                    items.remove(i);
                                                } else {
                                                    if (TextUtils.isEmpty(videoEntity.getAbTag())) {
                                                        videoEntity.setAbTag(entity.getAbtag());
                                                    }
                                                    videoEntity.setClickFavorite(true);
                                                }
                                            }
                                        }
                                        view.showList(items, refresh, items == null || items.isEmpty());
                                    } else {
                                        view.showError(null);
                                    }
                                } else {
                                    view.showError(null);
                                }
                                // page advances once for each response that reaches this point, so
                                // the next call reads the following 10 rows.
                                page++;
                            }

                            @Override
                            public void onError(Exception error, Object tag) {
                                if(view.isDestroyed2()) {
                                    return;
                                }
                                view.showError(null);
                            }
                        }).execute();
                    }
                });
    }

    /**
     * On a refresh that returns nothing, this decides whether the existing JSON cache is kept
     * (types 0, 1 and 3, or any non-empty tag) or removed.
     */
    private boolean isCacheableType() {
        return feedType == 1
                || feedType == 0
                || feedType == 3
                || !TextUtils.isEmpty(tag);
    }

    @Override
    public void loadFeed(final boolean refresh) {

        // Favorites and search types take their own paths, and each handles its own page reset.
        if(isFavoriteType()) {
            loadFavorites(refresh);
            return;
        } else if(isSearchType()) {
            loadSearch(refresh);
            return;
        }

        if (refresh) {
            this.page = 1;
        }

        // On load-more, when the history helper reports it is serving stored history, the next
        // page comes from history instead of the network.
        if (!refresh && localCache != null && localCache.isLastHistoryData()) {
            loadLocalCache(refresh);
            return;
        }
        NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback = new NetworkRequest2.ResponseCallback<FeedListRequestEntity>() {
            @Override
            public void onSuccess(FeedListRequestEntity entity, Object o, boolean fromCache) {
                if(view.isDestroyed2()) {
                    return;
                }
                if (entity != null) {
                    if (entity.isSuccess()) {
                        List<VideoEntity> items = entity.getData();
                        // Ads are merged before prepareItems runs, so ad entries also receive the
                        // abtag and the feedRcm flag.
                        List<VideoEntity> datas = mergeAds(entity.getOpdata(), items);
                        prepareItems(entity.getAbtag(), datas);
                        if (refresh && cache != null) {
                            // 刷新时更新缓存
                            if (datas != null && !datas.isEmpty()) {
                                cache.saveToCacheAsync(view.getContext(), datas);
                            } else if (!isCacheableType()) {
                                cache.removeFromCacheAsync(view.getContext());
                            }
                        }

                        // History receives its own ArrayList, so adding or removing entries in
                        // datas afterwards does not change it.
                        if (datas != null && !datas.isEmpty() && localCache != null) {
                            localCache.saveHistory(new ArrayList<>(datas), refresh);
                        }
                        // An empty page falls back to stored history whenever a history helper
                        // exists; otherwise the view is told the list has ended.
                        if ((datas == null || datas.isEmpty()) && localCache != null) {
                            loadLocalCache(refresh);
                        } else {
                            view.showList(datas, refresh, datas == null || datas.isEmpty());
                        }
                        // A server next value of 1 or more becomes the page; otherwise page just
                        // increments, so next 0 on page 2 gives 3.
                        page = entity.getNext() >= 1 ? entity.getNext() : page + 1;
                    } else {
                        // Status 2 is the only failed status that falls back to history; every
                        // other failure shows an error.
                        if (entity.getStatus() == 2 && localCache != null) {
                            loadLocalCache(refresh);
                        } else {
                            view.showError(null);
                        }
                    }
                } else {
                    view.showError(null);
                }
            }

            @Override
            public void onError(Exception error, Object tag) {
                if(view.isDestroyed2()) {
                    return;
                }
                view.showError(null);

            }
        };
        // Picks the network variant by feedType. Types 0, 1 and 3 page with pageToken only; 7 to 9
        // send keyword as the author plus page; 10 to 12 send channelId, page, pageToken and
        // source; 14 sends ids. Type -1 without a tag, type 2 without a channelId, and any
        // unlisted type send no request and get no view callback.
        switch (feedType) {
            case -1:
                if(!TextUtils.isEmpty(tag)) {
                    // Direction is "up" on refresh and "down" on load-more.
                    FeedListRequest2.fetchFeedList(tag, pageToken, null, refresh ? "up" : "down", callback).execute();
                }
                break;
            case 0:
                FeedListRequest2.fetchRecoAll(pageToken, null, callback).execute();
                break;
            case 1:
                FeedListRequest2.fetchDpsRecoAll(pageToken, null, callback).execute();
                break;
            case 2:
                if (channelId != null) {
                    FeedListRequest2.fetchTagItems(channelId, pageToken, callback).execute();
                }
                break;
            case 3:
                FeedListRequest2.fetchMomentRecoAll(pageToken, null, callback).execute();
                break;
            case 7:
                FeedListRequest2.fetchVideosByAuthor(keyword, page, callback).execute();
                break;
            case 8:
                FeedListRequest2.fetchPicturesByAuthor(keyword, page, callback).execute();
                break;
            case 9:
                FeedListRequest2.fetchMomentsByAuthor(keyword, page, callback).execute();
                break;

            case 10:
                FeedListRequest2.fetchVideoItemsByTag(channelId, page, pageToken, source, callback).execute();
                break;
            case 11:
                FeedListRequest2.fetchPictureItemsByTag(channelId, page, pageToken, source, callback).execute();
                break;
            case 12:
                FeedListRequest2.fetchMomentItemsByTag(channelId, page, pageToken, source, callback).execute();
                break;

            case 14:
                FeedListRequest2.fetchDpsSimilarByPage(ids, "", page, callback).execute();

                break;
        }
    }

    /**
     * Prepares each item in place. It fills a missing abTag from the response tag, sets feedRcm,
     * and logs a content_exception event for a video with no url or a picture with no img_big.
     */
    protected void prepareItems(String tag, List<VideoEntity> datas) {
        if (datas != null && !datas.isEmpty()) {
            for (VideoEntity entity : datas) {
                if (TextUtils.isEmpty(entity.getAbTag())) {
                    entity.setAbTag(tag);
                }
                entity.setFeedRcm(true);
                // The first item id held by the application is matched at most once. On a match
                // the item is flagged fromFb and a like is reported, then the id is cleared so
                // that later items and later pages cannot match it.
                if (FormatUtils.isEqual(StarHaloApplication.getInstance().getFirstItemId(), entity.getItem_id())) {
                    entity.setFromFb(true);
                    new FeedReporter().reportVideoListLike(entity, view.getPageSource());
                    StarHaloApplication.getInstance().clearFirstItemId();
                }
                if ((BaseContentEntity.isAllVideoType(entity) && TextUtils.isEmpty(entity.getUrl()))
                        || (VideoEntity.isPictureType(entity) && TextUtils.isEmpty(entity.getImg_big()))) {
                    EventLogger.event("content_exception")
                            .put("item_id", entity.getItem_id())
                            .put("item_src", entity.getUrl())
                            .put("item_fmt", entity.getImg_big())
                            .put("item_type", entity.getCtype())
                            .put("sty", String.valueOf(feedType)).report();
                }
            }
        }
    }

    /**
     * Inserts each ad as a VideoEntity at its rank and reports its load. Ads go in list order, so
     * an earlier insert shifts later positions. With 5 items, rank 3 lands at index 2, rank 6 at
     * index 5 (the end), and rank 0 or 9 is appended. When advs is null, items is returned
     * unchanged, even if it is null.
     */
    protected List<VideoEntity> mergeAds(List<AdEntity> advs, List<VideoEntity> items) {
        if (advs != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            FeedReporter feedReporter = new FeedReporter();
            for (AdEntity adEntity : advs) {

                feedReporter.reportFeedOperationLoad(view.getPageSource().getReferer(), adEntity);

                // rank 从 1 开始，超出范围时追加到末尾
                int insertIndex = adEntity.getRank() - 1;
                if (insertIndex <= items.size() && insertIndex >= 0) {
                    items.add(insertIndex, VideoEntity.newAdEntity(adEntity));
                } else {
                    items.add(VideoEntity.newAdEntity(adEntity));
                }
            }
        }
        return items;
    }

    /**
     * Hands the list to AdLoaderHelper.showStatusFeed and returns the same list reference.
     */
    protected List<VideoEntity> saveList(List<VideoEntity> datas) {
        AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).showStatusFeed(datas);
        return datas;
    }

    /**
     * True only when the app lacks READ_EXTERNAL_STORAGE and the key_has_show_whatsapp_scan
     * preference is still false; a null context gives false.
     */
    @Override
    public boolean shouldShowStorageTip(Context context) {
        if (context == null) {
            return false;
        }
        int writePermission = context.getPackageManager().checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE, context.getPackageName());

        boolean mHasWritePermission = writePermission == PackageManager.PERMISSION_GRANTED;

        return !mHasWritePermission && !SpUtils.getBoolean("key_has_show_whatsapp_scan", false);
    }

    /**
     * Must be set before a search type loads, since loadSearch sends nothing while the keyword is
     * empty.
     */
    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    private boolean isSearchType() {
        return 17 == feedType
                || 16 == feedType
                || 18 == feedType;
    }

    /**
     * feedType 16, 18 and 17 map to search types 1, 2 and 3 and to the video, moment and picture
     * lists of the response. An empty keyword returns after the page reset without calling the
     * view.
     */
    private void loadSearch(final boolean refresh) {
        if (refresh) {
            this.page = 1;
        }
        if (TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        int searchType = 1;
        if (feedType == 16) {
            searchType = 1;
        } else if (feedType == 18) {
            searchType = 2;
        } else if (feedType == 17) {
            searchType = 3;
        }
        SearchRequest.create(searchKeyword,
                page,
                searchType,
                "",
                null,
                null,
                new NetworkRequest2.ResponseCallback<BaseRequestEntity<SearchDataEntity>>() {
            @Override
            public void onSuccess(BaseRequestEntity<SearchDataEntity> baseRequestEntity, Object o, boolean fromCache) {
                if(view.isDestroyed2()) {
                    return;
                }
                if (baseRequestEntity.isSuccess()) {
                    SearchDataEntity entity = baseRequestEntity.getData();
                    List<VideoEntity> list = null;
                    if (entity != null) {
                        switch (feedType) {
                            case 16:
                                list = entity.getVideo_data();
                                break;
                            case 17:
                                list = entity.getPicture_data();
                                break;
                            case 18:
                                list = entity.getMoment_data();
                                break;
                        }
                    }
                    // Uses the same page rule as loadFeed: a next value of 1 or more wins,
                    // otherwise page + 1.
                    page = baseRequestEntity.getNext() >= 1 ? baseRequestEntity.getNext() : page + 1;
                    view.showList(list, refresh, list == null || list.isEmpty());
                } else {
                    view.showError(null);
                }
            }

            @Override
            public void onError(Exception error, Object tag) {
                if(view.isDestroyed2()) {
                    return;
                }
                view.showError(null);
            }
        }).execute();
    }

    /**
     * Reads stored history for the same refresh mode and shows it through showHistoryList with the
     * helper's fromCache and isHistory flags; without a helper nothing is shown.
     */
    protected void loadLocalCache(final boolean refresh) {
        if (localCache == null) {
            return;
        }
        localCache.loadHistory(new FeedListHistoryHelper.LoadCallback<List<VideoEntity>>() {
            @Override
            public void onLoaded(List<VideoEntity> data, boolean fromCache, boolean isHistory, long updateTime) {
                if(view.isDestroyed2()) {
                    return;
                }
                view.showHistoryList(data, refresh, data == null || data.isEmpty(), fromCache, isHistory);
            }
        }, refresh);
    }

}
