/*
 * Gives the app one shared entry point to the topic API. It creates the TopicApi implementation on
 * first use and keeps it for every later call. Most methods fill in request fields and enqueue the
 * call, so results arrive later through the Retrofit callback. postItemAction returns its Call
 * without starting it.
 */
package com.lanreza.starhalo.topic

import com.ixnobex.feature.network.manager.RetrofitBuilder
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.lanreza.starhalo.domain.ServerHosts
import com.lanreza.starhalo.entity.CheckWordEntity
import com.lanreza.starhalo.entity.PollResultEntity
import com.lanreza.starhalo.entity.RiskCheckResult
import com.lanreza.starhalo.entity.TagInfoEntity
import com.lanreza.starhalo.entity.TopicCateEntity
import com.lanreza.starhalo.entity.TopicCreateEntity
import com.lanreza.starhalo.entity.TopicDailyScoreEntity
import com.lanreza.starhalo.entity.TopicMemberUser
import com.lanreza.starhalo.entity.TopicStarRankEntity
import com.lanreza.starhalo.utils.Base64Util
import retrofit2.Call
import retrofit2.Callback
import com.google.gson.JsonObject

object TopicRepository {

    /** Callers reach the object as TopicRepository.instance. */
    @JvmField
    val instance: TopicRepository = this

    private var service: TopicApi? = null

    /**
     * Reads the API host only when the service is first built. A host change after that does not
     * reach requests made through this object.
     */
    fun getService(): TopicApi {
        if (service == null) {
            service = RetrofitBuilder(ServerHosts.getApiHost()).create(TopicApi::class.java)
        }
        return service!!
    }

    fun loadTrendTags(callback: Callback<BaseRequestEntity<List<TagInfoEntity>>>) {
        // Always sends an empty "debug" field.
        getService().trendTags("").enqueue(callback)
    }

    fun loadGroundIndex(part: String, targetUid: String, callback: Callback<BaseRequestEntity<MutableList<TopicCateEntity>>>) {
        getService().groundIndex(part, targetUid).enqueue(callback)
    }

    fun checkWord(text: String, callback: Callback<BaseRequestEntity<CheckWordEntity>>) {
        // Base64-encodes the text before sending. For example, "hi" is sent as "aGk=".
        getService().checkWord(Base64Util.encodeBase64(text)).enqueue(callback)
    }

    fun loadPoll(itemId: String, pollOpt: Int, callback: Callback<BaseRequestEntity<PollResultEntity?>?>) {
        getService().poll(itemId, pollOpt).enqueue(callback)
    }

    fun createTopic(name: String, callback: Callback<BaseRequestEntity<TopicCreateEntity>>) {
        getService().createTopic(name).enqueue(callback)
    }

    fun loadRiskTouch(callback: Callback<BaseRequestEntity<RiskCheckResult>>) {
        // Always sends want_to = "post".
        getService().riskTouch("post").enqueue(callback)
    }

    fun loadJoinTopicList(targetUid: String, cursor: String, size: Int, callback: Callback<BaseRequestEntity<TopicCateEntity>>) {
        getService().joinTopicList(targetUid, cursor, size).enqueue(callback)
    }

    fun loadAdminList(taghash: String, topicLanguage: String, callback: Callback<BaseRequestEntity<List<TopicMemberUser>>>) {
        getService().adminList(taghash, topicLanguage).enqueue(callback)
    }

    fun loadRank(taghash: String, topicLanguage: String, callback: Callback<BaseRequestEntity<TopicStarRankEntity>>) {
        getService().topicRankList(taghash, topicLanguage).enqueue(callback)
    }

    fun loadRealtime(taghash: String, topicLanguage: String, callback: Callback<BaseRequestEntity<TopicDailyScoreEntity>>) {
        getService().topicRankRealtime(taghash, topicLanguage).enqueue(callback)
    }

    fun loadTopicMembers(
        taghash: String,
        topicLanguage: String,
        order: String,
        startUid: String,
        callback: Callback<BaseRequestEntity<MutableList<TopicMemberUser>>>
    ) {
        // size is not passed, so the interface default of 20 applies.
        getService().topicMemberList(taghash, topicLanguage, order, startUid).enqueue(callback)
    }

    /**
     * Returns the article-detail Call without starting it. The caller must execute it or enqueue
     * it.
     */
    fun postItemAction(itemId: String): Call<BaseRequestEntity<JsonObject>> {
        return getService().articleDetail(itemId)
    }
}
