/*
 * Loads trending categories for the trending page, first from a JSON cache kept per language and
 * then from the network. showLoading reads the cache and setLoading sends SearchTrendingRequest.
 * Both paths split off a leading "all" category, whose trending tags go to the view's header, and
 * pass the remaining categories to the list. A successful response is saved to the cache before
 * that first entry is removed.
 */
package com.lanreza.starhalo.ui.tag;

import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.api.SearchTrendingRequest;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.entity.SearchTrendingEntity;
import com.lanreza.starhalo.helper.JsonCacheStore;

import java.util.ArrayList;

public class TrendingTagPresenter implements TrendingContract.Presenter {
    TrendingContract.View2 view;
    JsonCacheStore<ArrayList<SearchTrendingEntity>> cache;

    public TrendingTagPresenter(TrendingContract.View2 view) {
        this.view = view;
        // The cache key includes the k_lan header, so each language keeps its own cached list.
        cache = new JsonCacheStore<>("trending_tag_key" + HeaderMap.getInstance().getHeader("k_lan"));
    }

    @Override
    public void showLoading() {
        cache.loadAsync(view.getContext(), this::applyTrendingList, new TypeToken<ArrayList<SearchTrendingEntity>>() {
        }.getType());
    }

    private void applyTrendingList(ArrayList<SearchTrendingEntity> data) {
        // Results arriving after the view is destroyed are dropped.
        if (view.isDestroyed2()) return;

        // An empty or missing cache shows nothing and leaves the screen to the network result.
        if (data == null || data.isEmpty()) {
            return;
        }
        // A leading "all" entry carries the header's trending tags and is not listed itself
        final SearchTrendingEntity category = data.get(0);
        if (category.getName() != null && category.getName().equalsIgnoreCase("all")) {
            view.showTrendingTags(category.getTrending());
            // With entries [all, music, food], the header gets the tags of "all" and the list
            // shows music and food.
            data.remove(0);
        } else {
            view.showTrendingTags(null);
        }
        view.showList(data);
    }

    @Override
    public void setLoading(boolean pullToRefresh) {
        SearchTrendingRequest.create(new NetworkRequest2.ResponseCallback<BaseRequestEntity<ArrayList<SearchTrendingEntity>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<ArrayList<SearchTrendingEntity>> response, Object tag, boolean fromNetwork) {
                if (view.isDestroyed2()) return;

                ArrayList<SearchTrendingEntity> trendingList = response.getData();
                if (!response.isSuccess() || trendingList == null) {
                    // A failed response or missing data shows the error view without touching the
                    // cache.
                    view.showError(null);
                    return;
                }
                // A copy is saved before remove(0) below, so the cache keeps the "all" entry that
                // applyTrendingList expects to find.
                cache.saveToCacheAsync(view.getContext(), new ArrayList(trendingList));
                SearchTrendingEntity category = trendingList.isEmpty() ? null : trendingList.get(0);
                if (category != null && category.getName() != null && category.getName().equalsIgnoreCase("all")) {
                    view.showTrendingTags(category.getTrending());
                    trendingList.remove(0);
                } else {
                    view.showTrendingTags(null);
                }
                // The whole list is shown as a refresh and marked as the end, matching the
                // fragment's disabled load-more.
                view.showListPage(trendingList, true, true);
            }

            @Override
            public void onError(Exception e, Object tag) {
                if (view.isDestroyed2()) return;

                view.showError(null);
            }
        }).execute();
    }
}
