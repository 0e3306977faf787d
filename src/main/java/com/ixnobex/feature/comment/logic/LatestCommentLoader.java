/*
 * Fetches the single comment identified by cursorCid and shows it only when the server returns
 * that same comment first. setLoading always sends one request for one item from a fixed page. On
 * success, any returned comments get the loader's vuid, including nested replies. The ListDataView
 * always receives a page marked as ended, holding either the returned data or an empty list.
 * Replies that arrive after the view reports destroyed are dropped, and errors show the error
 * state.
 */
package com.ixnobex.feature.comment.logic;

import com.ixnobex.feature.comment.logic.request.CommentListRequest;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.view.ListDataView;

import java.util.ArrayList;
import java.util.List;

public class LatestCommentLoader implements CommentLoaderContract.LatestLoaderContract {

    private ListDataView<CommentEntity> callback;
    private String itemId;
    private String vuid;
    private String sortType;
    /**
     * Cid requested and the one the first returned comment must match. When it is null, no
     * returned data is ever shown.
     */
    private String cursorCid;

    /**
     * Passed as the page argument and never changed, so every call asks for the same page.
     */
    private int page = 1;

    public LatestCommentLoader(ListDataView<CommentEntity> callback, String itemId, String vuid, String cursorCid,
                               String sortType) {
        this.callback = callback;
        this.itemId = itemId;
        this.vuid = vuid;
        this.sortType = sortType;
        this.cursorCid = cursorCid;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setLoading(final boolean loadMore) {
        NetworkRequest2.ResponseCallback callback = new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<CommentEntity>>>() {

            @Override
            public void onSuccess(BaseRequestEntity<List<CommentEntity>> requestEntity, Object o, boolean
                    fromCache) {

                if (LatestCommentLoader.this.callback.isDestroyed2()) {
                    return;
                }

                if (requestEntity == null) {
                    LatestCommentLoader.this.callback.showError(null);
                    return;
                }

                if (!requestEntity.isSuccess()) {
                    LatestCommentLoader.this.callback.showError(null);
                    return;
                }

                List<CommentEntity> data = requestEntity.getData();
                CommentEntity oldHeader = null;
                // assignVuid runs on any non-empty reply, even one that is then replaced by the
                // empty page below.
                if (!data.isEmpty()) {
                    assignVuid(data);
                    oldHeader = data.get(0);
                    // the page is shown only when it starts with the cursor comment
                    if (LatestCommentLoader.this.cursorCid != null
                            && LatestCommentLoader.this.cursorCid.equals(oldHeader.getCid())) {
                        // A match is always marked as the last page. For example, with cursorCid
                        // "c1", a reply starting with "c1" is shown, while one starting with "c2"
                        // yields an empty list.
                        boolean isEnd = true;
                        LatestCommentLoader.this.callback.showListPage(data, loadMore, isEnd);
                        return;
                    }
                }
                // An empty, ended page is shown for every other successful response.
                LatestCommentLoader.this.callback.showListPage(new ArrayList<CommentEntity>(), loadMore, true);
            }

            @Override
            public void onError(Exception e, Object o) {

                if (LatestCommentLoader.this.callback.isDestroyed2()) {
                    return;
                }

                LatestCommentLoader.this.callback.showError(null);
            }
        };

        // Asks for 1 comment from cursorCid with no ref id and the fixed page.
        CommentListRequest.create(itemId, cursorCid,
                null, 1, 0, page,
                sortType, 0, callback).execute();
    }

    /**
     * Recursively sets vuid on each comment and its replies at every depth; a null list is
     * skipped.
     */
    private void assignVuid(List<CommentEntity> comments) {
        if (comments == null) {
            return;
        }

        for (CommentEntity comment : comments) {
            comment.setVuid(vuid);

            if (comment.getReplys() != null) {
                assignVuid(comment.getReplys());
            }
        }
    }
}
