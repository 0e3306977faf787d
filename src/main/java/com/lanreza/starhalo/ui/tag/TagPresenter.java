/*
 * Supplies tag categories to the tag view from a local JSON cache and from the recommend request.
 * A successful network response is saved to the cache and shown, and a failed one shows a toast.
 * Both loads are asynchronous and independent, so the view ends up showing whichever result
 * arrives last.
 */
package com.lanreza.starhalo.ui.tag;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.entity.TagEntity;
import com.lanreza.starhalo.entity.TagListRequestEntity;
import com.lanreza.starhalo.helper.JsonCacheStore;
import com.lanreza.starhalo.api.TagRecommendRequest;

import java.util.List;

public class TagPresenter implements TagContract.TagPresenterContract {
    TagContract.TagViewContract view;

    JsonCacheStore<TagListRequestEntity> tagCache;

    public TagPresenter(@NonNull TagContract.TagViewContract view) {
        this.view = view;
        // The cache key includes the "k_lan" header, read once here, so each language keeps its
        // own cache; e.g. "en" gives "tag_home_keyen".
        tagCache = new JsonCacheStore<>("tag_home_key" + HeaderMap.getInstance().getHeader("k_lan"));
    }

    @Override
    public void loadCachedTags() {
        tagCache.loadAsync(view.getContext(), new JsonCacheStore.ResultCallback<TagListRequestEntity>() {
            @Override
            public void callback(TagListRequestEntity result) {
                handleResult(result);
            }

            private void handleResult(TagListRequestEntity result) {
                // Skipped once the view is destroyed; a null result shows nothing.
                if (view.isDestroyed2()) return;
                if (result != null) {
                    List<TagEntity> data = result.getData();
                    view.showTags(data, result.getHot_tag());
                }
            }
        }, new TypeToken<TagListRequestEntity>(){}.getType());
    }

    @Override
    public void loadRemoteTags() {
        NetworkRequest2.ResponseCallback<TagListRequestEntity> callback = new NetworkRequest2.ResponseCallback<TagListRequestEntity>() {
            @Override
            public void onSuccess(@Nullable TagListRequestEntity data, @Nullable Object extra, boolean isEmpty) {
                if (view.isDestroyed2()) return;
                if (data != null) {
                    if (data.isSuccess()) {
                        // Only successful responses are cached, so the next cached load shows the
                        // latest good data.
                        tagCache.saveToCacheAsync(view.getContext(), data);
                        view.showTags(data.getData(), data.getHot_tag());
                    } else {
                        // An unsuccessful response shows the server's message, while a null
                        // response and a network error show load_failed.
                        ToastUtils.showShortAsync(data.getMsg());
                    }
                } else {
                    ToastUtils.showShortAsync(R.string.load_failed);
                }
            }

            @Override
            public void onError(@Nullable Exception exception, @Nullable Object extra) {
                if (view.isDestroyed2()) return;
                ToastUtils.showShortAsync(R.string.load_failed);
            }
        };
        TagRecommendRequest request = TagRecommendRequest.create(callback);
        request.execute();
    }
}
