/*
 * Backs the star rank view: it loads a topic's rank from TopicRepository and joins the topic
 * through TopicMemberRequest. A rank response passes rank_list to showListPage and the whole rank
 * entity to showStarRank. Any failure goes to showError instead. A successful join reloads the
 * rank and posts "key_join_topic_update" on LiveEventBus. Every callback first checks
 * view.isDestroyed2, so results that arrive after the view is gone are dropped.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.lanreza.starhalo.api.TopicMemberRequest
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.entity.TopicStarRankEntity
import com.lanreza.starhalo.ui.home.FeedReporter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopicStarPresenterImpl(
    val view: TopicStarRankContract.StarRankView,
    private val taghash: String,
    private val lang: String
) : TopicStarRankContract.StarRankPresenter {

    override fun showLoading() {

    }

    /**
     * Each call issues a new rank request and shows the result with both showListPage flags set to
     * true.
     */
    override fun setLoading(refresh: Boolean) {
        val callback = object : Callback<BaseRequestEntity<TopicStarRankEntity>> {
            override fun onFailure(call: Call<BaseRequestEntity<TopicStarRankEntity>>, t: Throwable) {
                if (view.isDestroyed2) return
                view.showError(null)
            }

            override fun onResponse(
                call: Call<BaseRequestEntity<TopicStarRankEntity>>,
                response: Response<BaseRequestEntity<TopicStarRankEntity>>
            ) {
                if (view.isDestroyed2) return
                // An HTTP failure or an unsuccessful body shows the body's msg. That message is
                // null when there is no body.
                if (response.isSuccessful && response.body()?.isSuccess() == true) {
                    view.showListPage(response.body()?.data?.rank_list, true, true)
                    view.showStarRank(response.body()?.data)
                } else {
                    view.showError(response.body()?.msg)
                }
            }
        }
        TopicRepository.instance.loadRank(taghash, lang, callback)
    }

    override fun joinTopic(referer: String) {
        // The join click is reported before the request is sent, so it is counted whether or not
        // the join succeeds.
        FeedReporter().reportTopicJoinClick(taghash, lang, true, referer)
        TopicMemberRequest.createMembership(taghash, lang, true, object : NetworkRequest2.ResponseCallback<BaseRequestEntity<String>> {
            override fun onSuccess(data: BaseRequestEntity<String>?, rawResponse: Any?, isCache: Boolean) {
                if (view.isDestroyed2) return
                if (data != null && data.isSuccess()) {
                    // After a successful join, the rank is reloaded and listeners of
                    // "key_join_topic_update" are notified.
                    setLoading(true)
                    LiveEventBus.get().with("key_join_topic_update").postValue(true)
                } else {
                    view.showError(data?.msg)
                }
            }

            override fun onError(e: Exception, rawResponse: Any?) {
                if (view.isDestroyed2) return
                view.showError(null)
            }
        }).execute()
    }
}
