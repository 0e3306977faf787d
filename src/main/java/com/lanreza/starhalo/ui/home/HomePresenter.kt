/*
 * Presenter that fetches the "picture" items of one author and feeds them to a HomeContract.View2.
 * requestItem builds the request with a callback and executes it at once.
 */
package com.lanreza.starhalo.ui.home

import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.lanreza.starhalo.api.FeedListRequest2
import com.lanreza.starhalo.entity.FeedListRequestEntity
import com.lanreza.starhalo.entity.VideoEntity

class HomePresenter(val view: HomeContract.View2) :
    HomeContract.Presenter {

    override fun requestItem(uid: String, itemId: String) {
        FeedListRequest2.fetchTopItemsByAuthor(uid, itemId, "picture", object :
            NetworkRequest2.ResponseCallback<FeedListRequestEntity> {
            override fun onSuccess(
                result: FeedListRequestEntity?,
                obj: Any?,
                isCacheValid: Boolean
            ) {
                // Results that arrive after the view is destroyed are dropped, so no UI is
                // touched.
                if (view.isDestroyed2()) {
                    return
                }
                // A null result counts as a failure, the same as onError.
                if (result != null) {
                    view.showRecUserVideos(result.data as List<VideoEntity>)
                } else {
                    view.onRecUserVideosFailed()
                }
            }

            override fun onError(e: Exception?, obj: Any?) {
                if (view.isDestroyed2()) {
                    return
                }
                view.onRecUserVideosFailed()
            }
        }).execute()
    }
}
