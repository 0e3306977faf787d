/*
 * Fetches one post by item id and reports to a detail view whether it loaded, is unavailable or
 * failed. The request callback does nothing once the view reports itself destroyed. Otherwise it
 * checks the response wrapper and takes the first post in the data list. It fills a missing abTag
 * on that post from the response's abtag, then filters the post by audit status before handing it
 * to the view.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.text.TextUtils;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.api.PostListRequest;
import com.lanreza.starhalo.ui.detail.VideoDetailContract.PostDetailPresenter;
import com.lanreza.starhalo.ui.detail.VideoDetailContract.PostDetailView;

import java.util.List;

public class NearbyDetailPresenter implements PostDetailPresenter {

    private PostDetailView<PostEntity> view;

    public NearbyDetailPresenter(PostDetailView<PostEntity> view) {
        this.view = view;
    }

    @Override
    public void loadVideo(String itemId) {
        PostListRequest.getItemInfo(itemId, new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<PostEntity>> response, Object tag, boolean fromCache) {
                if (view.isDestroyed2()) {
                    return;
                }
                // A null or unsuccessful response is a load error. A successful response with no
                // posts counts as an unavailable video rather than an error.
                if (response == null || !response.isSuccess()) {
                    view.onLoadError(null);
                } else if (response.getData() == null || response.getData().isEmpty()) {
                    view.onVideoUnavailable();
                } else {
                    PostEntity post = response.getData().get(0);
                    if (TextUtils.isEmpty(post.getAbTag())) {
                        post.setAbTag(response.getAbtag());
                    }
                    // Audit statuses from -1 to -199, exactly -211, and -300 or lower hide the
                    // post. For example, -150 and -350 are unavailable, while 0, -200 and -250
                    // reach onVideoLoaded.
                    if ((post.getAudit_status() < 0 && post.getAudit_status() > -200) || post.getAudit_status() <= -300 || post.getAudit_status() == -211) {
                        view.onVideoUnavailable();
                    } else {
                        view.onVideoLoaded(post);
                    }
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                if (view.isDestroyed2()) {
                    return;
                }
                view.onLoadError(null);
            }
        }).execute();
    }
}
