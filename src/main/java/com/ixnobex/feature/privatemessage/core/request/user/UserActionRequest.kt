/*
 * Builds the request that changes a single setting. The send factory pairs an action name with an
 * integer value and sends both, along with the common parameters, to the path from
 * getSettingSetPath. The request's response body is untyped Any.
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
 * 修改设置
 */
class UserActionRequest constructor(builder: ParamsRequest.RequestBuilder2<BaseRequestEntity<Any>>) : DataRequest<BaseRequestEntity<Any>>(builder) {

    companion object {
        /**
         * JvmStatic exposes send as a static method to Java callers.
         */
        @JvmStatic
        fun send(action: String, value: Int, listener: NetworkRequest2.ResponseCallback<BaseRequestEntity<Any>>): UserActionRequest {
            val request = ParamsRequest.RequestBuilder2<BaseRequestEntity<Any>>()
            val app = ServiceLocator.get(ApiPaths::class.java)
            request.setBaseUrl(app.getApiHost()).setPath(app.getSettingSetPath())
            request.setMethod(2)
            request.setCallback(listener)
            request.setSigned(false)
            val map: MutableMap<String, String> = getCommonHeaders()
            // The action string is not checked against any known set here, so any value, including
            // an empty one, is forwarded.
            map["action"] = action
            // The value is sent as decimal text, so 1 becomes "1". No range is enforced here.
            map["value"] = value.toString()
            request.setParams(map)
            request.setCacheControl(CacheControls.noCacheBuilder())
            return com.ixnobex.feature.privatemessage.core.request.user.UserActionRequest(request)
        }
    }
}
