/*
 * Loads the tag-based home feed with a single request that returns items, ads, and optional moment
 * and picture cards, in place of BaseFeedPresenter's feedType dispatch. Items are merged with ads
 * and prepared, and the two cards are inserted. The list is then cached on refresh, recorded in
 * history, optionally passed through saveList, and shown. Empty or status-2 results fall back to
 * history as in the base class.
 */
package com.lanreza.starhalo.ui.home;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.ContentCardEntity;
import com.lanreza.starhalo.entity.FeedAllListRequestEntity;
import com.lanreza.starhalo.entity.HomeRecoEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.api.FeedListRequest;
import com.lanreza.starhalo.ui.home.FeedContract.FeedView;

import java.util.ArrayList;
import java.util.List;

public class HomeFeedPresenter extends BaseFeedPresenter {
    /**
     * When true, the request sends the application's first item id as pos and the final list goes
     * through saveList.
     */
    private boolean persistEnabled;
    public HomeFeedPresenter(FeedView view, String tag, String abTag, boolean persistEnabled) {
        super(view, tag, abTag);
        this.persistEnabled = persistEnabled;
    }

    @Override
    public void loadFeed(final boolean refresh) {
        if (refresh) {
            this.page = 1;
        }
        if (!refresh && localCache != null && localCache.isLastHistoryData()) {
            loadLocalCache(refresh);
            return;
        }
        String pos = null;
        if (persistEnabled) {
            pos = StarHaloApplication.getInstance().getFirstItemId();
        }
        FeedListRequest.fetchFeed(tag,
                pos,
                page,
                refresh ? "up" : "down",
                new NetworkRequest2.ResponseCallback<FeedAllListRequestEntity>() {
            @Override
            public void onSuccess(FeedAllListRequestEntity entity, Object o, boolean fromCache) {
                if(view.isDestroyed2()) {
                    return;
                }
                if (entity != null && entity.isSuccess() && entity.getData() != null) {
                    HomeRecoEntity recoEntity = entity.getData();
                    List<VideoEntity> items = recoEntity.getItems();
                    List<VideoEntity> datas = mergeAds(entity.getOpdata(), items);

                    prepareItems(entity.getAbtag(), datas);
                    // The moment card is inserted before the picture card, so the picture card's
                    // index counts the moment card already placed.
                    datas = insertCard(datas, entity.getData().getMoment(), true, entity.getAbtag());
                    datas = insertCard(datas, entity.getData().getPicture(), false, entity.getAbtag());
                    // 刷新时存储缓存
                    if (refresh) {
                        if (cache != null && datas != null && !datas.isEmpty()) {
                            cache.saveToCacheAsync(view.getContext(), new ArrayList<>(datas));
                        }
                    }

                    if (datas != null && !datas.isEmpty() && localCache != null) {
                        localCache.saveHistory(new ArrayList<>(datas), refresh);
                    }

                    if (persistEnabled) {
                        datas = saveList(datas);
                    }
                    if ((datas == null || datas.isEmpty()) && localCache != null) {
                        loadLocalCache(refresh);
                    } else {
                        view.showList(datas,
                                refresh, datas == null || datas.isEmpty());
                    }
                    // Same page rule as the base class: the server's next value if it is 1 or
                    // more, otherwise page + 1.
                    page = entity.getNext() >= 1 ? entity.getNext() : page + 1;
                } else if (entity != null && entity.getStatus() == 2 && localCache != null) {
                    loadLocalCache(refresh);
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
     * Prepares the card's own items, then inserts one card entity at the card index clamped to
     * 0..size, so index 10 into 6 items appends at 6 and index -2 goes to 0. card_clk picks a
     * moment card when true and an image card when false; a null card leaves items as they were,
     * even if null.
     */
    private List<VideoEntity> insertCard(List<VideoEntity> items, ContentCardEntity card, boolean card_clk, String tag) {
        if (card != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            prepareItems(tag, card.getData());
            int index = card.getIndex();
            if (index < 0) {
                index = 0;
            }
            if (index > items.size()) {
                index = items.size();
            }
            if (card_clk) {
                items.add(index, VideoEntity.newMomentCardEntity(card));
            } else {
                items.add(index, VideoEntity.newImageCardEntity(card));
            }
        }
        return items;
    }
}
