/*
 * Starts the Play services SMS Retriever for an activity and reports each stage as an analytics
 * event. startListening returns silently on a null activity, checks whether Google Play services
 * report SUCCESS and logs sms_retriever_start with that result. It then either starts the
 * retriever with success and failure listeners attached or logs a start failure at once. The
 * success listener is a single object holding no state, so one instance serves every call.
 */
package com.ixnobex.login.logic

import android.app.Activity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnSuccessListener
import com.ixnobex.feature.base.publish.EventLogger

class SmsRetrieverHelper {

    private val version = 1

    fun startListening(activity: Activity?) {
        if (activity == null) {
            return
        }
        val retriever = SmsRetriever.getClient(activity)
        var available = false
        try {
            // Any exception from the availability check leaves available false, so the retriever
            // is not started.
            available = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS
        } catch (e: Exception) {
            // treated as unavailable
        }
        EventLogger.event("sms_retriever_start")
            .attr("item_type", available.toString()).send()
        if (available) {
            val task = retriever.startSmsRetriever()
            task.addOnSuccessListener(SmsSuccessListener)
            task.addOnFailureListener {
                // Reporting is wrapped so that an exception thrown by EventLogger inside this
                // callback is swallowed.
                try {
                    EventLogger.event("sms_retriever_start_fail")
                        .attr("reason", it.toString())
                        .attr("item_type", available.toString()).send()
                } catch (e: Exception) {
                    // reporting failures are ignored
                }
            }
        } else {
            // No retriever task is started here, and this event carries a reason but no item_type.
            EventLogger.event("sms_retriever_start_fail")
                .attr("reason", "google play services invalid").send()
        }
    }

    private object SmsSuccessListener : OnSuccessListener<Void> {
        override fun onSuccess(result: Void?) {
            EventLogger.event("sms_retriever_start_succ").send()
        }
    }
}
