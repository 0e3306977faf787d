/*
 * Loads a topic's members page by page over the network and lets the user join the topic.
 * setLoading sends the stored cursor with the taghash, lang and order, then keeps the last
 * member's uid as the next cursor; a refresh clears the cursor first. Every callback returns early
 * once the view reports it is destroyed. A successful join reloads the first page and posts a true
 * value on the "key_join_topic_update" event bus channel.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.lanreza.starhalo.entity.TopicMemberUser
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.api.TopicMemberRequest
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.ui.tag.TopicStarRankContract.MemberListView
import com.lanreza.starhalo.ui.tag.TopicStarRankContract.StarRankPresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TagMemberPresenter(
    val view: MemberListView,
    private val taghash: String, private val lang: String, private val order: String
) : StarRankPresenter {

    // Paging cursor: uid of the last member of the last loaded page, reset on refresh
    var cursor = ""

    override fun setLoading(refresh: Boolean) {
        if (refresh) cursor = ""
        TopicRepository
            .loadTopicMembers(taghash, lang, order, cursor, object : Callback<BaseRequestEntity<MutableList<TopicMemberUser>>> {
                override fun onFailure(call: Call<BaseRequestEntity<MutableList<TopicMemberUser>>>, t: Throwable) {
                    if (view.isDestroyed2()) return
                    view.showError(null)
                }

                override fun onResponse(
                    call: Call<BaseRequestEntity<MutableList<TopicMemberUser>>>,
                    response: Response<BaseRequestEntity<MutableList<TopicMemberUser>>>
                ) {
                    if (view.isDestroyed2()) return
                    // Both the HTTP status and the body's own success flag must hold; otherwise
                    // the body's msg, which may be null, goes to showError.
                    if (response.isSuccessful && response.body()?.isSuccess == true) {
                        val data = response.body()?.data
                        // A null or empty page sets the cursor back to "", so the next call sends
                        // the same empty cursor that a refresh sends.
                        cursor = data?.lastOrNull()?.uid ?: ""
                        // The last argument is true only when the page is null or empty, for
                        // example a page of zero members.
                        view.showListPage(data, refresh, data.isNullOrEmpty())
                        return
                    }
                    view.showError(response.body()?.msg)
                }
            })
    }

    override fun showLoading() {}

    override fun joinTopic(referer: String) {
        // The join click is reported before the request is sent, so it is reported even when the
        // join then fails.
        FeedReporter().reportTopicJoinClick(taghash, lang, true, referer)
        TopicMemberRequest.createMembership(taghash, lang, true, object : NetworkRequest2.ResponseCallback<BaseRequestEntity<String>> {
            override fun onError(e: Exception?, tag: Any?) {
                if (view.isDestroyed2()) return
                view.showError(null)
            }

            override fun onSuccess(t: BaseRequestEntity<String>?, tag: Any?, isCache: Boolean) {
                if (view.isDestroyed2()) return
                if (t == null || !t.isSuccess) {
                    view.showError(t?.msg)
                } else {
                    // setLoading(true) clears the cursor and reloads from the first page after a
                    // successful join.
                    setLoading(true)
                    LiveEventBus.get().with("key_join_topic_update").postValue(true)
                }
            }
        }).execute()
    }
}
