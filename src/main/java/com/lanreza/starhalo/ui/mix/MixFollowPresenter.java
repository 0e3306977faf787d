/*
 * Loads pages of a follow feed for one mix id and passes them to a list view. setLoading(true)
 * resets paging and the assembler flags before it sends a request. Each successful response is
 * assembled into UI rows and shown, then the cursor and page number move forward for the next
 * setLoading(false) call. Errors, and responses that arrive after the view is destroyed, leave the
 * paging state unchanged.
 */
package com.lanreza.starhalo.ui.mix;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.MixFollowResultEntity;
import com.lanreza.starhalo.entity.PostMixEntity;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.lanreza.starhalo.helper.PostMixAssembler;
import com.lanreza.starhalo.api.FollowFeedRequest;

import java.util.List;

public class MixFollowPresenter implements LoadingView {
    private ListDataView<PostMixUIEntity> view;
    /**
     * Turns raw posts into UI rows; the constructor gives it a related-users title and turns user
     * tips off, and a refresh resets its flags.
     */
    private PostMixAssembler assembler;

    /**
     * Must be set through setMixId before the first load; otherwise null is sent.
     */
    private String mixId;

    private int nextPage;
    /**
     * Server cursor from the last successful page, or "" after a refresh.
     */
    String cursor;

    public MixFollowPresenter(ListDataView<PostMixUIEntity> view) {
        this.view = view;
        assembler = new PostMixAssembler(view.getContext());
        assembler.setSuggestionsTitle(view.getContext().getString(R.string.related_users));
        assembler.setShowUserTips(false);
    }

    public void setMixId(String mixId) {
        this.mixId = mixId;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setLoading(final boolean refresh) {
        if (refresh) {
            nextPage = 1;
            cursor = "";
            assembler.setHasPosts(false);
            assembler.setUserTipShown(false);
        }
        FollowFeedRequest.searchFeed(mixId, cursor, nextPage, new NetworkRequest2.ResponseCallback<MixFollowResultEntity>() {
            @Override
            public void onSuccess(final MixFollowResultEntity entity, Object request, boolean isFromCache) {
                // Drops the response if the view was destroyed while the request was running.
                if (view.isDestroyed2()) {
                    return;
                }
                if (entity != null && entity.isSuccess()) {
                    List<PostMixEntity> posts = entity.getData();
                    List<PostMixUIEntity> list = assembler.assemble(posts);
                    // The third argument marks an empty page; it is true when assembly returns
                    // null or no rows.
                    view.showListPage(list, refresh, list == null || list.isEmpty());

                    cursor = entity.getCursor();
                    // The server's next page number is used when it is at least 1; otherwise the
                    // page counts up by one, so page 3 with next 0 becomes 4.
                    nextPage = entity.getNext() >= 1 ? entity.getNext() : nextPage + 1;
                } else {
                    // Shows the server message for a failed response, or null when there was no
                    // response entity.
                    view.showError(entity != null ? entity.getMsg() : null);
                }
            }

            @Override
            public void onError(Exception e, Object request) {
                if (view.isDestroyed2()) {
                    return;
                }
                view.showError(null);
            }
        }).execute();
    }
}
