/*
 * Builds the request that reports another user. The create factory looks up the report path from
 * ApiPaths and adds the reported uid, a numeric report id and a reason string to the common
 * parameter map. It returns the wrapped builder with an untyped Any response.
 */
package com.ixnobex.feature.privatemessage.core.request.user

import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.ApiPaths
import com.ixnobex.feature.network.manager.DataRequest
import com.ixnobex.feature.network.okhttp.CacheControls
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.network.okhttp.ParamsRequest
import com.ixnobex.library.base.entity.BaseRequestEntity

/**
 * 举报用户
 */
class ReportUserRequest constructor(builder: ParamsRequest.RequestBuilder2<BaseRequestEntity<Any>>) : DataRequest<BaseRequestEntity<Any>>(builder) {

    companion object {
        fun create(reportUid: String, reportId: Int, reason: String, listener: NetworkRequest2.ResponseCallback<BaseRequestEntity<Any>>): ReportUserRequest {
            val request = ParamsRequest.RequestBuilder2<BaseRequestEntity<Any>>()
            val app = ServiceLocator.get(ApiPaths::class.java)
            request.setBaseUrl(app.getApiHost()).setPath(app.getReportSetPath())
            request.setMethod(2)
            request.setCallback(listener)
            request.setSigned(false)
            val map: MutableMap<String, String> = getCommonHeaders()
            // The parameter names differ from the Kotlin names: reportUid is sent as touid and
            // reason as report_type.
            map["touid"] = reportUid
            // The id is converted with toString, so 3 is sent as "3". No range check is made.
            map["report_id"] = reportId.toString()
            map["report_type"] = reason
            request.setParams(map)
            request.setCacheControl(CacheControls.noCacheBuilder())
            return com.ixnobex.feature.privatemessage.core.request.user.ReportUserRequest(request)
        }
    }
}
