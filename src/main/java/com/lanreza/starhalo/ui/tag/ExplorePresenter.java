/*
 * Loads explore tags for the view in two stages: loadCache reads the list stored by
 * JsonCacheStore, and loadData requests pages through ExploreRequest. page holds the next page to
 * ask for and advances after each successful response, while source records which stage last
 * filled the screen. Every callback returns early once the view is destroyed.
 */
package com.lanreza.starhalo.ui.tag;

import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.api.ExploreRequest;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.entity.ExploreTagEntity;
import com.lanreza.starhalo.helper.JsonCacheStore;

import java.util.List;

/**
 * loadCache shows the first page saved by the last refresh; loadData fetches a page of explore
 * tags, page 1 on a refresh, and saves a refreshed first page to the cache.
 */
public class ExplorePresenter implements ExploreContract.Presenter {
    private final ExploreContract.View view;
    private final JsonCacheStore<List<ExploreTagEntity>> cache;
    /**
     * Next page to request; a refresh asks for page 1 regardless of this value.
     */
    private int page = 1;
    private String source = "";

    public ExplorePresenter(ExploreContract.View view) {
        this.view = view;
        // One cache per content language, as for the trending tags.
        cache = new JsonCacheStore<>("explore_tag_key" + HeaderMap.getInstance().getHeader("k_lan"));
    }

    @Override
    public void loadCache() {
        cache.loadAsync(view.getContext(), tags -> {
            // An empty cached list is ignored and leaves source unchanged.
            if (view.isDestroyed2() || tags == null || tags.isEmpty()) {
                return;
            }
            source = "cache";
            view.showCache(tags);
        }, new TypeToken<List<ExploreTagEntity>>() {}.getType());
    }

    @Override
    public void loadData(final boolean refresh) {
        final int requestPage = refresh ? 1 : page;
        ExploreRequest.create(requestPage, new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<ExploreTagEntity>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<ExploreTagEntity>> response, Object tag, boolean fromCache) {
                if (view.isDestroyed2()) {
                    return;
                }
                if (response == null || !response.isSuccess()) {
                    view.showError(response != null ? response.getMsg() : null);
                    return;
                }
                List<ExploreTagEntity> tags = response.getData();
                // Only a refreshed, non-empty first page is cached, so load-more pages never
                // overwrite it.
                if (refresh && tags != null && !tags.isEmpty()) {
                    cache.saveToCacheAsync(view.getContext(), tags);
                }
                source = "server";
                // A next of 0 or less falls back to counting: refreshing page 1 with no next sets
                // page to 2.
                page = response.getNext() >= 1 ? response.getNext() : requestPage + 1;
                // isEnd is true when the page came back null or empty.
                view.showData(tags, refresh, tags == null || tags.isEmpty());
            }

            @Override
            public void onError(Exception error, Object tag) {
                // The exception itself is dropped; the view gets a null message.
                if (!view.isDestroyed2()) {
                    view.showError(null);
                }
            }
        }).execute();
    }

    @Override
    public String getSource() {
        return source;
    }
}
