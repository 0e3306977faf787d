/*
 * Declares the topic, content-check and upload endpoints as a Retrofit interface. Every method is
 * a form-encoded POST whose fields come from its @Field parameters. Each returns an unstarted Call
 * typed to a BaseRequestEntity envelope, so nothing reaches the network until the caller enqueues
 * or executes it. TopicRepository builds the implementation and wraps most of these calls.
 */
package com.lanreza.starhalo.topic

import com.google.gson.JsonObject
import com.ixnobex.feature.comment.publish.entity.CheckUploadEntity
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.lanreza.starhalo.entity.CheckWordEntity
import com.lanreza.starhalo.entity.MultiUploadCheckEntity
import com.lanreza.starhalo.entity.PollResultEntity
import com.lanreza.starhalo.entity.RiskCheckResult
import com.lanreza.starhalo.entity.TagInfoEntity
import com.lanreza.starhalo.entity.TopicCateEntity
import com.lanreza.starhalo.entity.TopicCreateEntity
import com.lanreza.starhalo.entity.TopicDailyScoreEntity
import com.lanreza.starhalo.entity.TopicMemberUser
import com.lanreza.starhalo.entity.TopicStarRankEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TopicApi{
    @POST("/api/api/search/trend_tag")
    @FormUrlEncoded
    fun trendTags(
        @Field("debug") debug: String
    ): Call<BaseRequestEntity<List<TagInfoEntity>>>

    /**
     * pollOpt is sent as a number. The reply envelope and its payload may both be null, so callers
     * must check both.
     */
    @POST("/api/hub/content/poll")
    @FormUrlEncoded
    fun poll(
        @Field("item_id") itemId: String,
        @Field("poll_opt") pollOpt: Int
    ): Call<BaseRequestEntity<PollResultEntity?>?>

    @POST("/api/topic/ground/index")
    @FormUrlEncoded
    fun groundIndex(
        @Field("part") part: String,
        @Field("target_uid") targetUid: String
    ): Call<BaseRequestEntity<MutableList<TopicCateEntity>>>

    /**
     * Pages through the topics a user has joined. The cursor from one reply is passed back to get
     * the next page.
     */
    @POST("/api/topic/member/join_topic_list")
    @FormUrlEncoded
    fun joinTopicList(
        @Field("target_uid") targetUid: String,
        @Field("cursor") cursor: String,
        @Field("size") size: Int
    ): Call<BaseRequestEntity<TopicCateEntity>>

    /**
     * start_uid defaults to "" and size defaults to 20. A caller that leaves them out, as
     * TopicRepository.loadTopicMembers does for size, asks for 20 members from the start of the
     * list.
     */
    @POST("/api/topic/member/list")
    @FormUrlEncoded
    fun topicMemberList(
        @Field("taghash") taghash: String,
        @Field("topic_language") topicLanguage: String,
        @Field("order") order: String,
        @Field("start_uid") startUid: String = "",
        @Field("size") size: Int = 20
    ): Call<BaseRequestEntity<MutableList<TopicMemberUser>>>

    /**
     * TopicRepository Base64-encodes the text before passing it here, so this field carries
     * encoded text rather than raw input.
     */
    @POST("/api/media/mw/check_word")
    @FormUrlEncoded
    fun checkWord(
        @Field("text") text: String
    ): Call<BaseRequestEntity<CheckWordEntity>>

    @POST("/api/media/mw/multi_upload_by_meta_user")
    @FormUrlEncoded
    fun multiUploadByMeta(
        @Field("ctype") ctype: String,
        @Field("opt") opt: String
    ): Call<BaseRequestEntity<List<MultiUploadCheckEntity>>>

    /**
     * Called by FileUploader after an OSS resumable upload finishes, with the same mult_path it
     * uploaded to. The payload is Void?, so callers look only at the envelope's success flag.
     */
    @POST("/api/media/mw/mult_upload_done")
    @FormUrlEncoded
    fun multiUploadDone(
        @Field("mult_path") multPath: String
    ): Call<BaseRequestEntity<Void?>>

    @POST("/api/topic/rank/list")
    @FormUrlEncoded
    fun topicRankList(
        @Field("taghash") taghash: String,
        @Field("topic_language") topicLanguage: String
    ): Call<BaseRequestEntity<TopicStarRankEntity>>

    @POST("/api/media/mw/upload_tmp")
    @FormUrlEncoded
    fun uploadTmp(
        @Field("filename") filename: String
    ): Call<BaseRequestEntity<CheckUploadEntity>>

    @POST("/api/topic/rank/realtime")
    @FormUrlEncoded
    fun topicRankRealtime(
        @Field("taghash") taghash: String,
        @Field("topic_language") topicLanguage: String
    ): Call<BaseRequestEntity<TopicDailyScoreEntity>>

    @POST("/api/topic/manage/create_topic")
    @FormUrlEncoded
    fun createTopic(
        @Field("name") name: String
    ): Call<BaseRequestEntity<TopicCreateEntity>>

    @POST("/api/topic/member/admin_list")
    @FormUrlEncoded
    fun adminList(
        @Field("taghash") taghash: String,
        @Field("topic_language") topicLanguage: String
    ): Call<BaseRequestEntity<List<TopicMemberUser>>>

    @POST("/api/hub/userrisk/touch")
    @FormUrlEncoded
    fun riskTouch(
        @Field("want_to") wantTo: String
    ): Call<BaseRequestEntity<RiskCheckResult>>

    /**
     * Returns the article as a raw JsonObject, so callers must pick out the fields themselves.
     */
    @POST("/api/hub/content/get_article_detail")
    @FormUrlEncoded
    fun articleDetail(
        @Field("item_id") itemId: String
    ): Call<BaseRequestEntity<JsonObject>>
}
