/*
 * Loads a tag's recent items one page at a time for a list view. setLoading(true) resets the
 * cursor and page, while setLoading(false) moves to the next page. Each call sends one
 * TagItemsRequest.getRecentItems request, and its callback turns the returned entities into UI
 * rows through the assembler. The cursor from each successful response is kept and sent with the
 * next request, so loads have to run one after another for paging to stay in step. Results that
 * arrive after the view reports itself destroyed are dropped.
 */
package com.lanreza.starhalo.ui.tag;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.entity.MixFollowResultEntity;
import com.lanreza.starhalo.entity.PostMixEntity;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.lanreza.starhalo.helper.PostMixAssembler;
import com.lanreza.starhalo.api.TagItemsRequest;

import java.util.List;

public class MixFollowPresenter implements LoadingView {
    private final ListDataView<PostMixUIEntity> view;
    private final PostMixAssembler assembler;
    private String tagHash;
    private String language;
    /**
     * Server paging token: set to empty on refresh and replaced by the cursor from each successful
     * response.
     */
    private String cursor;
    /**
     * The 1-based page number sent with the next request.
     */
    private int page;

    public MixFollowPresenter(ListDataView<PostMixUIEntity> view, String tagHash, String language) {
        this.view = view;
        this.tagHash = tagHash;
        this.language = language;
        assembler = new PostMixAssembler(view.getContext());
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setLoading(final boolean refresh) {
        if (refresh) {
            cursor = "";
            page = 1;
        } else {
            // The page advances before the request is sent, whatever the outcome; after a refresh
            // at page 1, two load-more calls request pages 2 and 3.
            page = page + 1;
        }


        TagItemsRequest.getRecentItems(tagHash, language, page, cursor, new NetworkRequest2.ResponseCallback<MixFollowResultEntity>() {
            @Override
            public void onSuccess(MixFollowResultEntity result, Object tag, boolean isCache) {
                if (view.isDestroyed2()) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    List<PostMixEntity> lists = result.getData();
                    List<PostMixUIEntity> uiLists = assembler.assemble(lists);
                    // The empty flag comes from the assembled rows, and refresh tells the view
                    // whether to replace the list or append to it.
                    view.showListPage(uiLists, refresh, uiLists.isEmpty());
                    // The cursor is stored only on success; after a failed or unsuccessful
                    // response the previous cursor stays for the next call.
                    cursor = result.getCursor();
                } else {
                    view.showError(null);
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                if (view.isDestroyed2()) {
                    return;
                }
                view.showError(null);
            }
        }).execute();
    }
}
