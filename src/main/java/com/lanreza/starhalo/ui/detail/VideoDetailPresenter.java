/*
 * Fetches one post by item id and routes the response to the view's loaded, unavailable or error
 * callback, dropping any reply that arrives after the view is destroyed.
 */
package com.lanreza.starhalo.ui.detail;

import android.text.TextUtils;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.lanreza.starhalo.api.FeedListRequest2;
import com.lanreza.starhalo.entity.FeedListRequestEntity;
import com.lanreza.starhalo.entity.VideoEntity;

public class VideoDetailPresenter   implements VideoDetailContract.PostDetailPresenter {

    private VideoDetailContract.PostDetailView<VideoEntity> view;

    public VideoDetailPresenter(VideoDetailContract.PostDetailView<VideoEntity> view) {
        this.view = view;
    }

    @Override
    public void loadVideo(String itemId) {
        FeedListRequest2.fetchCollectInfo(
                itemId,
                new NetworkRequest2.ResponseCallback<FeedListRequestEntity>() {
                    @Override
                    public void onSuccess(FeedListRequestEntity result, Object args, boolean diskCache) {
                        if (view.isDestroyed2()) return;
                        if (result != null) {
                            // A successful response with data uses its first item, a response with
                            // no success or no data means unavailable, and a null response counts
                            // as a load error.
                            if (result.isSuccess() && result.getData() != null && !result.getData().isEmpty()) {
                                VideoEntity detail = result.getData().get(0);
                                // A post without its own ab tag inherits the tag from the response
                                // as a whole.
                                if(TextUtils.isEmpty(detail.getAbTag())){
                                    detail.setAbTag(result.getAbtag());
                                }
                                // Tracing the audit test: -150 and -211 are unavailable, -200 and
                                // -250 are shown, -300 and below are unavailable, and 0 or
                                // positive values are shown.
                                int audit = detail.getAudit_status();
                                // these audit states mean the post can no longer be shown
                                if ((audit < 0 && audit > -200) ||
                                        audit <= -300 || audit == -211) {
                                    view.onVideoUnavailable();
                                } else {
                                    view.onVideoLoaded(detail);
                                }
                            } else {
                                view.onVideoUnavailable();
                            }
                        } else {
                            view.onLoadError(null);
                        }
                    }

                    @Override
                    public void onError(Exception ex, Object args) {
                        if (view.isDestroyed2()) return;
                        // Any network exception reaches the view as a load error with no message.
                        view.onLoadError(null);
                    }
                }).execute();

    }

}
