/*
 * Loads pages of recommended users for a ListContentView and tracks which page to ask for next.
 * setLoading(true) restarts from page 1. Each successful response moves pageIndex forward, and
 * results or errors go to the view unless it is already destroyed.
 */
package com.lanreza.starhalo.ui.user

import com.ixnobex.feature.network.okhttp.NetworkRequest2.ResponseCallback
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.view.ViewContracts.ContentView
import com.ixnobex.library.base.view.ViewContracts.ListContentView
import com.lanreza.starhalo.api.UserRecommendRequest
import com.lanreza.starhalo.entity.UserDetailInfo

class UserListPresenter(val view: ListContentView<UserDetailInfo>) : ContentView {
    /**
     * Starts at 0, so a first call without refresh requests page 0.
     */
    var pageIndex = 0

    override fun setLoading(refresh: Boolean) {
        if (refresh) {
            pageIndex = 1
        }
        UserRecommendRequest.fetchRecommendedUsers(pageIndex, object : ResponseCallback<BaseRequestEntity<List<UserDetailInfo>>> {
            override fun onSuccess(response: BaseRequestEntity<List<UserDetailInfo>>, taskTag: Any, fromCache: Boolean) {
                if (view.isDestroyed2()) {
                    return
                }
                if (response.isSuccess) {
                    // The server's next value is used when it is at least 1; otherwise the page
                    // just advances by one. For example, after a refresh with next = 0, pageIndex
                    // becomes 2.
                    pageIndex = if (response.next >= 1) response.next else (pageIndex + 1)
                    val data = response.data
                    // The third argument is true when data is null or empty.
                    view.showListPage(data, refresh, data == null || data.isEmpty())
                    return
                }
                // A response that arrives but is not marked successful is shown as an error, just
                // like a thrown exception.
                view.showError(null)
            }

            override fun onError(e: Exception, taskTag: Any) {
                if (view.isDestroyed2()) {
                    return
                }
                view.showError(null)
            }
        }).execute()
    }

    override fun showLoading() {

    }

}
