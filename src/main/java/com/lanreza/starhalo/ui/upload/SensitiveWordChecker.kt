/*
 * Sends the given text to TopicRepository.checkWord and reports the outcome to the view through a
 * single onResult(passed, message) call per request. A null text returns at once, with no request
 * and no result. Replies that arrive after the view reports isDestroyed2 are dropped, so the view
 * never hears about them.
 */
package com.lanreza.starhalo.ui.upload

import com.ixnobex.library.base.entity.BaseRequestEntity
import com.lanreza.starhalo.R
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.entity.CheckWordEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SensitiveWordChecker(view: ItemIdContract.ItemIdView) : ItemIdContract.ItemIdCallback {

    val view: ItemIdContract.ItemIdView

    init {
        this.view = view
    }

    override fun checkText(text: String?) {
        text ?: return
        // The check runs asynchronously, so checkText returns before any result exists and
        // onResult arrives later from the Retrofit callback.
        TopicRepository.checkWord(text, object : Callback<BaseRequestEntity<CheckWordEntity>> {
            override fun onResponse(
                call: Call<BaseRequestEntity<CheckWordEntity>>,
                response: Response<BaseRequestEntity<CheckWordEntity>>
            ) {
                // The view may have been torn down while the request was in flight, and touching
                // it now could act on a dead screen.
                if (view.isDestroyed2()) {
                    return
                }
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!.data
                    if (data != null) {
                        // Only the exact string "true" marks the text as sensitive. Any other
                        // value, including null, counts as clean, and the server's filtered text
                        // in after is passed back.
                        if ("true" == data.result) {
                            view.onResult(false, "Included sensitive words here!Cannot be posted")
                        } else {
                            view.onResult(true, data.after)
                        }
                    } else {
                        // A successful reply that has no data passes on the server's own msg as
                        // the failure message.
                        view.onResult(false, response.body()!!.msg)
                    }
                } else {
                    // A non-2xx status or an empty body falls back to the generic load_failed
                    // string.
                    view.onResult(false, view.context.getString(R.string.load_failed))
                }
            }

            override fun onFailure(call: Call<BaseRequestEntity<CheckWordEntity>>, t: Throwable) {
                if (view.isDestroyed2()) {
                    return
                }
                view.onResult(false, view.context.getString(R.string.load_failed))
            }
        })
    }

}
