/*
 * Fetches user relation pages for one author and relation type and hands each page to a
 * ListContentView, keeping the next page number between calls. A refresh goes back to page 1, and
 * each successful response moves the page forward, so repeated load-more calls walk through the
 * list. Responses that arrive after the view reports isDestroyed2 are dropped.
 */
package com.lanreza.starhalo.ui.user;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.view.ViewContracts;
import com.lanreza.starhalo.api.UserRelationListRequest;
import com.lanreza.starhalo.entity.UserDetailInfo;

import java.util.List;

public class FollowListLoader implements ViewContracts.ContentView {

    private ViewContracts.ListContentView<UserDetailInfo> callback;
    private int type;
    /**
     * Next page to request, starting at 1.
     */
    private int page;
    private String authorId;

    public FollowListLoader(ViewContracts.ListContentView<UserDetailInfo> callback, int type, String authorId) {
        this.callback = callback;
        this.type = type;
        this.authorId = authorId;
        this.page = 1;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setLoading(boolean isRefresh) {
        if (isRefresh){
            page = 1;
        }
        UserRelationListRequest.fetchUserRelations(authorId, type, page,
                new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<UserDetailInfo>>>() {
                    @Override
                    public void onSuccess(final BaseRequestEntity<List<UserDetailInfo>> entity, Object when, boolean fromCache) {
                        if (callback.isDestroyed2()){
                            return;
                        }
                        if (entity.isSuccess()) {
                            // Takes the server's next page when it is at least 1, else steps by
                            // one: from page 1, next 0 gives 2 and next 5 gives 5. Failures leave
                            // the page alone, so a retry asks for the same page again.
                            page = entity.getNext() >= 1 ? entity.getNext() : (page + 1);
                            List<UserDetailInfo> userDetailInfos = entity.getData();
                            // A null or empty page is reported with hasNoMore true.
                            callback.showListPage(userDetailInfos,
                                    isRefresh,
                                    userDetailInfos == null || userDetailInfos.isEmpty());
                        } else {
                            callback.showError(null);
                        }
                    }

                    @Override
                    public void onError(Exception e, Object when) {
                        if (callback.isDestroyed2()){
                            return;
                        }
                        callback.showError(null);
                    }
                }).execute();
    }
}
