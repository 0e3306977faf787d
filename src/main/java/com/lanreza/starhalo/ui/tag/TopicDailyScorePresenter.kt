/*
 * Loads a topic's real-time daily score through TopicRepository and passes it to the view as
 * either data or an error. Results that arrive after the view reports itself destroyed are
 * dropped.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.library.base.entity.BaseRequestEntity
import com.lanreza.starhalo.entity.TopicDailyScoreEntity
import com.lanreza.starhalo.topic.TopicRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopicDailyScorePresenter(val view: TopicDailyScoreContract.TopicDailyScoreView, private val topicId: String?, private val referer: String?) {
    
    fun loadDailyScore() {
        // A null topicId or referer is sent as an empty string.
        TopicRepository.loadRealtime(topicId ?: "", referer ?: "", object : Callback<BaseRequestEntity<TopicDailyScoreEntity>> {
            override fun onResponse(call: Call<BaseRequestEntity<TopicDailyScoreEntity>>, response: Response<BaseRequestEntity<TopicDailyScoreEntity>>) {
                if (view.isDestroyed2()) return
                // All three must hold: an HTTP success code, a body, and the body's own isSuccess
                // flag. Any other case shows the body's msg, which may be null.
                if (response.isSuccessful && response.body() != null && response.body()!!.isSuccess) {
                    view.showDailyScore(response.body()?.data)
                } else {
                    view.showError(response.body()?.msg)
                }
            }
            
            override fun onFailure(call: Call<BaseRequestEntity<TopicDailyScoreEntity>>, t: Throwable) {
                if (view.isDestroyed2()) return
                // A transport failure carries no server message, so the view gets null.
                view.showError(null)
            }
        })
    }
}
