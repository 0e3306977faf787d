/*
 * Loads items similar to a given entity and hands them to the view. loadSimilar builds a response
 * callback, resolves the type name, then runs either the cursor-based request or the plain similar
 * request, chosen by the paging flag given to the constructor. The callback ignores results once
 * the view is destroyed. Otherwise it stamps the response's AB tag onto items that lack one and
 * reports success with the list, or failure with null.
 */
package com.lanreza.starhalo.ui.detail;

import android.text.TextUtils;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.lanreza.starhalo.api.FeedListRequest2;
import com.lanreza.starhalo.entity.FeedListRequestEntity;
import com.lanreza.starhalo.entity.VideoEntity;

import java.util.List;

public class FeedListPresenter implements FeedListContract.Presenter {

    private FeedListContract.FeedListView view;
    private int contentType;
    private boolean usePaging;

    public FeedListPresenter(FeedListContract.FeedListView view, int contentType, boolean usePaging) {
        this.view = view;
        this.contentType = contentType;
        this.usePaging = usePaging;
    }

    /**
     * An explicit type string wins; otherwise the int contentType field picks the name, e.g. an
     * empty type with contentType 2 gives "moment", and any value outside 0 to 3 falls back to
     * "video".
     */
    private String getTypeName(String type) {
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        switch (contentType) {
            case 0:
                return "video";
            case 1:
                return "dps";
            case 2:
                return "moment";
            case 3:
                return "gif";
        }
        return "video";
    }

    @Override
    public void loadSimilar(String entityId, String contentType, int cursor) {
        NetworkRequest2.ResponseCallback<FeedListRequestEntity> callback =
                new NetworkRequest2.ResponseCallback<FeedListRequestEntity>() {
                    @Override
                    public void onSuccess(FeedListRequestEntity response, Object tag, boolean fromCache) {
                        // Results can arrive after the screen is gone, so both callbacks drop them
                        // once the view reports itself destroyed.
                        if (view.isViewDestroyed()) {
                            return;
                        }
                        if (response != null) {
                            if (response.isSuccess()) {
                                List<VideoEntity> videos = response.getData();
                                // Only items without their own AB tag get the response-level one,
                                // so per-item tags are kept; a null or empty list is passed to
                                // onLoadSuccess untouched.
                                if (videos != null && !videos.isEmpty() &&
                                        !TextUtils.isEmpty(response.getAbtag())) {
                                    for (VideoEntity video : videos) {
                                        if (TextUtils.isEmpty(video.getAbTag())) {
                                            video.setAbTag(response.getAbtag());
                                        }
                                    }
                                }
                                view.onLoadSuccess(videos);
                            } else {
                                // A response that arrives but is not marked successful is treated
                                // like a missing response or a network error, each giving
                                // onLoadFailed(null).
                                view.onLoadFailed(null);
                            }
                        } else {
                            view.onLoadFailed(null);
                        }
                    }

                    @Override
                    public void onError(Exception e, Object tag) {
                        if (view.isViewDestroyed()) {
                            return;
                        }
                        view.onLoadFailed(null);
                    }
                };

        // The String parameter shadows the int field here, but getTypeName still reads the int
        // field when the parameter is empty.
        String typeToUse = getTypeName(contentType);
        if (usePaging) {
            FeedListRequest2.fetchRecoSimilar(entityId, null, cursor, typeToUse, callback).execute();
        } else {
            FeedListRequest2.fetchSimilar(entityId, null, typeToUse, callback).execute();
        }
    }
}
