/*
 * Shows topic categories for a user, first from a per-language JSON cache and then from the
 * network. showLoading reads the cache asynchronously and shows it only when it is not empty;
 * setLoading fetches the index for the tag types chosen by the constructor's type, saves the
 * result back to the cache and shows it. loadCates fetches more joined topics for one category
 * from its cursor and reports through the given callback rather than the view. Each callback stops
 * once the view is destroyed.
 */
package com.lanreza.starhalo.ui.tag

import com.google.gson.reflect.TypeToken
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.lanreza.starhalo.common.HeaderMap
import com.lanreza.starhalo.entity.TopicCateEntity
import com.lanreza.starhalo.helper.JsonCacheStore
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.ui.tag.TopicCateContract.TopicCateCallback
import com.lanreza.starhalo.ui.tag.TopicCateContract.TopicCateListView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopicCatePresenter(
    type: String, var targetUid: String, private val topicIndexView: TopicCateListView
) : TopicCateContract.TopicCatePresenter {

    /**
     * Maps the screen type to the comma-separated list sent to the server: "index" asks for three
     * kinds, "my_topic" for two, and any other value falls back to "joined" alone.
     */
    private val tagTypes: String = when (type) {
        "index" -> "joined,visited,special"
        "my_topic" -> "joined,visited"
        else -> "joined"
    }
    /**
     * The cache key ends with the k_lan header value, so each language keeps its own cached list.
     */
    private val topicCache = JsonCacheStore<List<TopicCateEntity>>(TOPIC_TAG_KEY + HeaderMap.getInstance()["k_lan"])

    override fun showLoading() {
        topicCache.loadAsync(topicIndexView.context, object : JsonCacheStore.ResultCallback<List<TopicCateEntity>> {
            override fun callback(tag: List<TopicCateEntity>?) {
                // A null cache result passes through the nullable cast and is then ignored by
                // showCached.
                showCached(tag as MutableList<TopicCateEntity>?)
            }

            private fun showCached(t: MutableList<TopicCateEntity>?) {
                if (topicIndexView.isDestroyed2()) return
                t ?: return
                if (t.isNotEmpty()) {
                    topicIndexView.showList(t)
                }
            }

        }, TopicCateListType().type)
    }

    override fun setLoading(refresh: Boolean) {
        TopicRepository.loadGroundIndex(tagTypes, targetUid, object : Callback<BaseRequestEntity<MutableList<TopicCateEntity>>> {
            override fun onFailure(call: Call<BaseRequestEntity<MutableList<TopicCateEntity>>>, t: Throwable) {
                if (topicIndexView.isDestroyed2()) return
                topicIndexView.showError(null)
            }

            override fun onResponse(
                call: Call<BaseRequestEntity<MutableList<TopicCateEntity>>>,
                response: Response<BaseRequestEntity<MutableList<TopicCateEntity>>>,
            ) {
                if (topicIndexView.isDestroyed2()) return
                when {
                    // This order matters: an HTTP failure or a missing body is checked before the
                    // body is dereferenced with !!.
                    !response.isSuccessful || response.body() == null -> topicIndexView.showError(null)
                    !response.body()!!.isSuccess -> topicIndexView.showError(response.body()!!.msg)
                    else -> topicCache.saveToCacheAsync(topicIndexView.context, response.body()!!.data)
                        .also { topicIndexView.showListPage(response.body()!!.data, refresh, true) }
                }
            }
        })
    }

    override fun loadCates(topicCateEntity: TopicCateEntity?, callback: TopicCateCallback?) {
        // A null category, or one whose cursor is null, is requested with an empty cursor.
        TopicRepository.loadJoinTopicList(targetUid, topicCateEntity?.cursor ?: "", 6, object : Callback<BaseRequestEntity<TopicCateEntity>> {
            override fun onFailure(call: Call<BaseRequestEntity<TopicCateEntity>>, t: Throwable) {
                if (topicIndexView.isDestroyed2()) return
                callback?.onCatesFailed(null)
            }

            override fun onResponse(
                call: Call<BaseRequestEntity<TopicCateEntity>>,
                response: Response<BaseRequestEntity<TopicCateEntity>>,
            ) {
                if (topicIndexView.isDestroyed2()) return
                if (!response.isSuccessful || response.body() == null || !response.body()!!.isSuccess) callback?.onCatesFailed(response.body()?.msg)
                else callback?.onCatesLoaded(response.body()?.data)
            }
        })
    }

    /**
     * Carries the generic List<TopicCateEntity> type at runtime so the cache can deserialize into
     * it.
     */
    class TopicCateListType : TypeToken<List<TopicCateEntity>>() {
    }

    companion object {
        private const val TOPIC_TAG_KEY = "topic_tag_key"
    }

}
