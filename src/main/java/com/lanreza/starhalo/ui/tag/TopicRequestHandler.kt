/*
 * Sends topic network requests and routes their results to a topic home view. loadTopicHome
 * fetches home info, joinOrLeaveTopic reports the click and then toggles membership, and
 * sendTagRequest sends a visit whose result is ignored. The two view callbacks first check
 * isDestroyed2 and drop the result if the view is gone. A successful join or leave is not passed
 * to the view but posted on LiveEventBus under key_join_topic_update.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.lanreza.starhalo.api.TopicHomeRequest
import com.lanreza.starhalo.api.TopicMemberRequest
import com.lanreza.starhalo.entity.TopicHomeInfoEntity
import com.lanreza.starhalo.ui.home.FeedReporter

class TopicRequestHandler {

    /**
     * tagName is not passed to the request.
     */
    fun loadTopicHome(topicHomeView: TopicHomeContract.TopicHomeView, tagHash: String, lan: String?, tagName: String?) {
        TopicHomeRequest
            .create(tagHash, lan, TopicHomeCallback(topicHomeView))
            .execute()
    }

    fun joinOrLeaveTopic(
        topicHomeView: TopicHomeContract.TopicHomeView, homeInfo: TopicHomeInfoEntity?,
        source: String?
    ) {
        // Nothing is sent when homeInfo or its topic is null; the requested state is the opposite
        // of isJoined, so a joined topic sends a leave.
        homeInfo?.topic?.let {
            FeedReporter().reportTopicJoinClick(
                it.tag_hash, it.lan, !homeInfo.isJoined, source
            )

            TopicMemberRequest
                .createMembership(
                    it.tag_hash, it.lan, !homeInfo.isJoined,
                    JoinTopicCallback(topicHomeView, homeInfo)
                )
                .execute()
        }
    }

    /**
     * EmptyRequestCallback ignores success and failure alike, and tagName is unused.
     */
    fun sendTagRequest(tagHash: String, lan: String?, tagName: String?) {
        TopicMemberRequest
            .createVisit(tagHash, lan, EmptyRequestCallback())
            .execute()
    }

    internal class TopicHomeCallback(private val topicHomeView: TopicHomeContract.TopicHomeView) :
        NetworkRequest2.ResponseCallback<BaseRequestEntity<TopicHomeInfoEntity?>?> {
        override fun onSuccess(
            response: BaseRequestEntity<TopicHomeInfoEntity?>?,
            requestParam: Any?,
            isCacheData: Boolean
        ) {
            if (topicHomeView.isDestroyed2) {
                return
            }
            // A null or unsuccessful response is shown as an error, with its msg when there is a
            // response and null otherwise; data is passed on even if null.
            if (response != null && response.isSuccess) {
                topicHomeView.showHomeInfo(response.data)
            } else {
                topicHomeView.showError(if (response == null) null else response.msg)
            }
        }

        override fun onError(error: Exception?, requestParam: Any?) {
            if (topicHomeView.isDestroyed2) {
                return
            }
            // The exception is dropped, and the view gets a null message.
            topicHomeView.showError(null)
        }
    }

    internal class JoinTopicCallback(
        private val topicHomeView: TopicHomeContract.TopicHomeView,
        private val homeInfo: TopicHomeInfoEntity?
    ) : NetworkRequest2.ResponseCallback<BaseRequestEntity<String?>?> {
        override fun onSuccess(
            response: BaseRequestEntity<String?>?,
            requestParam: Any?,
            isCacheData: Boolean
        ) {
            if (topicHomeView.isDestroyed2) {
                return
            }
            if (response != null && response.isSuccess) {
                // homeInfo cannot be null here because the request is only built inside the null
                // check; the posted value is the state requested, so isJoined false posts true.
                LiveEventBus.get().with("key_join_topic_update").postValue(!homeInfo!!.isJoined)
            } else {
                topicHomeView.showError(if (response == null) null else response.msg)
            }
        }

        override fun onError(error: Exception?, requestParam: Any?) {
            if (topicHomeView.isDestroyed2) {
                return
            }
            topicHomeView.showError(null)
        }

    }

    /**
     * Used where the response does not matter; both methods are empty.
     */
    internal class EmptyRequestCallback : NetworkRequest2.ResponseCallback<BaseRequestEntity<String?>?> {
        override fun onSuccess(
            response: BaseRequestEntity<String?>?,
            requestParam: Any?,
            isCacheData: Boolean
        ) {
        }

        override fun onError(error: Exception?, requestParam: Any?) {}

    }
}
