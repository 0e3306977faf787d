/*
 * Loads comment lists page by page, ten at a time, using the cid of the last comment received as
 * the cursor for the next request. setLoading(true) restarts from the top cursor and sends refId.
 * setLoading(false) continues from the stored cursor without refId. Each successful page gets the
 * loader's vuid on every comment and nested reply. It is then passed to the ListDataView with a
 * flag saying whether it is the last page.
 */
package com.ixnobex.feature.comment.logic;

import com.ixnobex.feature.comment.logic.request.CommentListRequest;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.view.ListDataView;

import java.util.List;

public class CommentPagingLoader implements CommentLoaderContract.MoreLoaderContract {
    /**
     * Cursor for the next request. It starts as Integer.MAX_VALUE in string form, "2147483647",
     * and is reset to that on refresh. Each non-empty page replaces it with the cid of its last
     * comment.
     */
    private String lastCid = String.valueOf(Integer.MAX_VALUE);

    private ListDataView<CommentEntity> callback;

    private String vuid;
    private String refId;
    private String itemId;
    private String sortType;

    /**
     * Sent unchanged with every request; nothing in this class modifies it.
     */
    private int offset = 0;

    public CommentPagingLoader(ListDataView<CommentEntity> callback, String itemId, String vuid, String refId,
                               String sortType) {
        this.callback = callback;
        this.itemId = itemId;
        this.vuid = vuid;
        this.refId = refId;
        this.sortType = sortType;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setLoading(final boolean isRefresh) {
        if (isRefresh) {
            lastCid = String.valueOf(Integer.MAX_VALUE);
        }

        NetworkRequest2.ResponseCallback callback = new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<CommentEntity>>>() {

            @Override
            public void onSuccess(BaseRequestEntity<List<CommentEntity>> requestEntity, Object o, boolean
                    fromCache) {

                // When the view reports isDestroyed2() the result is dropped; onError does the
                // same.
                if (CommentPagingLoader.this.callback.isDestroyed2()) {
                    return;
                }

                if (requestEntity == null) {
                    CommentPagingLoader.this.callback.showError(null);
                    return;
                }

                if (!requestEntity.isSuccess()) {
                    CommentPagingLoader.this.callback.showError(null);
                    return;
                }

                List<CommentEntity> data = requestEntity.getData();

                if (data != null && !data.isEmpty()) {
                    // Only a non-empty page moves the cursor, so an empty reply leaves lastCid
                    // where it was.
                    lastCid = data.get(data.size() - 1).getCid();
                    assignVuid(data);
                }

                // A page shorter than the requested 10 ends the list. For example, 10 items give
                // isEnd false, while 7 or 0 give true. A null list also ends it and is passed on
                // as null.
                boolean isEnd = data == null || data.isEmpty() || data.size() < 10;
                CommentPagingLoader.this.callback.showListPage(data, isRefresh, isEnd);
            }

            @Override
            public void onError(Exception e, Object o) {
                if (CommentPagingLoader.this.callback.isDestroyed2()) {
                    return;
                }
                CommentPagingLoader.this.callback.showError(null);
            }
        };

        // refId goes only with a refresh. The count 10 is the same number the isEnd check compares
        // against.
        CommentListRequest.create(itemId, lastCid, isRefresh ? refId : null, 10, 0, offset,
                sortType, 2, callback).execute();
    }

    /**
     * Recursively sets vuid on each comment and on replies at every nesting depth; a null list is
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
