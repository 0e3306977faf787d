/*
 * Posts an action for one item id through TopicRepository and passes the outcome to the article
 * view. submit only enqueues the call, so the view callbacks arrive later, once per call, either
 * onDataLoaded or onLoadFailed.
 */
package com.lanreza.starhalo.ui.article

import com.google.gson.JsonObject
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.lanreza.starhalo.topic.TopicRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends a request for the given item and passes the result to the view
 */
class ItemActionRequester(private val itemId: String, val view: ArticleContract.ArticleView) {

    fun submit() {
        TopicRepository.instance
                .postItemAction(itemId)
                .enqueue(object : Callback<BaseRequestEntity<JsonObject>> {

                    override fun onFailure(call: Call<BaseRequestEntity<JsonObject>>, t: Throwable) {
                        view.onLoadFailed(null)
                    }

                    override fun onResponse(call: Call<BaseRequestEntity<JsonObject>>, response: Response<BaseRequestEntity<JsonObject>>) {
                        // Success needs both an HTTP 2xx status and a body whose isSuccess is
                        // true; a 2xx reply with a null body goes to onLoadFailed with a null
                        // message.
                        if (response.isSuccessful && response.body()?.isSuccess == true) {
                            // If the body's data is null, the view receives the text "null".
                            view.onDataLoaded(response.body()?.data.toString())
                        } else {
                            view.onLoadFailed(response.body()?.msg)
                        }
                    }
                })
    }

}
