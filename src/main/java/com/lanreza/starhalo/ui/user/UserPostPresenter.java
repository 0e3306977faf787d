/*
 * Fetches pages of the posts an author created and gives each page to the list view, keeping the
 * next page number between calls. It mirrors the liked-posts presenter except in how errors are
 * shown.
 */
package com.lanreza.starhalo.ui.user;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.api.PostListRequest;
import com.lanreza.starhalo.entity.PostEntity;

import java.util.List;

public class UserPostPresenter implements PostListContract.PostListPresenter {

    private PostListContract.PostListView view;

    private int page;
    private String authorId;

    public UserPostPresenter(PostListContract.PostListView view, String authorId) {
        this.view = view;
        this.authorId = authorId;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setLoading(final boolean refresh) {
        if (refresh) {
            // A refresh restarts at page 1 and the view replaces its list; otherwise the stored
            // page is requested and shown as a further page.
            page = 1;
        }
        PostListRequest.getItemsByAuthor(authorId, page, new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<PostEntity>> response, Object tag, boolean isFromCache) {
                if (view.isDestroyed2()) {
                    return;
                }

                if (response == null || !response.isSuccess()) {
                    // An unsuccessful response shows the server's message when the response
                    // exists; a null response or a network failure shows an error without one.
                    view.showError(response != null ? response.getMsg() : null);
                    return;
                }

                List<PostEntity> data = response.getData();
                view.showListPage(data, refresh, data == null || data.isEmpty());

                // update page
                page = response.getNext() >= 1 ? response.getNext() : page + 1;
            }

            @Override
            public void onError(Exception error, Object tag) {
                if (view.isDestroyed2()) {
                    return;
                }

                view.showError(null);
            }
        }).execute();
    }

    /**
     * Resets to page 1 without fetching; UserPostFragment posts the refresh after calling it.
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
        page = 1;
    }


}
