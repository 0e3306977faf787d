/*
 * Fetches a risk verdict from the server and, when it says reject, shows a dialog that leads to a
 * force-close event. fetchRiskCheck skips while a request is in flight or within 10 minutes of the
 * last successful fetch. Failures clear checking but leave lastCheckTime alone, so the next call
 * retries at once. showRiskDialog reads the cached riskResult. Either dialog button ends in a
 * "risk_user_force_close" post on LiveEventBus; the feedback button does so only after the
 * feedback dialog is dismissed.
 */
package com.lanreza.starhalo.helper

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.RiskCheckResult
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.ui.dialog.FeedbackDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RiskCheckManager {


    var riskResult: RiskCheckResult? = null
    private var lastCheckTime = 0L
    private var checking = false

    fun fetchRiskCheck() {
        if (checking
                || System.currentTimeMillis() - lastCheckTime < 10 * 60 * 1000) {
            return
        }
        checking = true
        TopicRepository.instance.loadRiskTouch(RiskCheckCallback())
    }

    fun showRiskDialog(activity: FragmentActivity, referer: String): Boolean {
        // Returns true only when a cached verdict exists and equals reject. Before any successful
        // fetch it returns false and shows nothing.
        if (riskResult != null && riskResult?.result == "reject") {
            val checkResult = riskResult!!
            AlertDialog.Builder(activity)
                    .setMessage(checkResult.tips)
                    .setPositiveButton(R.string.confirm, ForceCloseClickListener)
                    .setNegativeButton("Send a feedback", RiskDialogFeedbackListener(referer, activity))
                    .show()
            return true
        }
        return false
    }

    private class RiskCheckCallback : Callback<BaseRequestEntity<RiskCheckResult>> {
        override fun onFailure(call: Call<BaseRequestEntity<RiskCheckResult>>, t: Throwable) {
            checking = false
        }

        override fun onResponse(call: Call<BaseRequestEntity<RiskCheckResult>>, response: Response<BaseRequestEntity<RiskCheckResult>>) {
            checking = false
            // On an HTTP error or an unsuccessful body, riskResult keeps its previous value and
            // the 10-minute window is not restarted.
            if (response.isSuccessful) {
                if (response.body() ?.isSuccess() == true) {
                    riskResult = response.body()?.data
                    lastCheckTime = System.currentTimeMillis()
                }
            }
        }
    }

    private object ForceCloseClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // The payload carries no data; observers react to the event key alone.
            LiveEventBus.get().with("risk_user_force_close").postValue(Any())
        }
    }

    private class RiskDialogFeedbackListener(val referer: String, val activity: FragmentActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val feedbackDialog = FeedbackDialog.newInstance(referer)
            // Dismissing the feedback dialog by any means posts the same force-close event as the
            // confirm button.
            feedbackDialog.setDismissListener(ForceCloseDismissListener)
            feedbackDialog.show(activity.supportFragmentManager, "reject post")
        }

        private object ForceCloseDismissListener : DialogInterface.OnDismissListener {

            override fun onDismiss(dialog: DialogInterface?) {
                LiveEventBus.get().with("risk_user_force_close").postValue(Any())
            }
        }

    }

}
