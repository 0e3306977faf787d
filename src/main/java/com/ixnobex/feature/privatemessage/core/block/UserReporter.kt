/*
 * Sends a report about a user to the server and turns the outcome into success or failure on an
 * optional callback. Success needs a non-null response whose isSuccess is true. A null response,
 * an unsuccessful response and a network error all end in onFailure, and each is logged as an
 * error.
 */
package com.ixnobex.feature.privatemessage.core.block

import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.privatemessage.core.request.user.ReportUserRequest
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.library.base.entity.BaseRequestEntity

object UserReporter {
    /**
     * reportType and reason are passed to the request unchanged. callback may be null, and then
     * the result is only logged.
     */
    fun reportUser(uid: String, reportType: Int, reason: String, callback: ReportCallback?) {
        ReportUserRequest.create(uid, reportType, reason, object : NetworkRequest2.ResponseCallback<BaseRequestEntity<Any>> {
            override fun onSuccess(entity: BaseRequestEntity<Any>?, extra: Any?, cache: Boolean) {
                if (entity != null && entity.isSuccess) {
                    MsgLogger.debug("report user success, reason: $reason")
                    callback?.onSuccess()
                } else {
                    MsgLogger.error("report user fail, $entity")
                    callback?.onFailure()
                }
            }

            override fun onError(throwable: Exception?, extra: Any?) {
                MsgLogger.error("report user fail $throwable")
                callback?.onFailure()
            }
        })
                .execute()
    }

    /**
     * Called from the network request's response callbacks.
     */
    interface ReportCallback {
        fun onSuccess()
        fun onFailure()
    }
}
