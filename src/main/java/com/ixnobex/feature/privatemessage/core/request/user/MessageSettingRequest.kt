/*
 * Builds the request that reads the private-message settings. The fetch factory takes only the
 * callback and sends the common parameter map to the settings-read path. The response is a
 * SettingInfo inside BaseRequestEntity.
 */
package com.ixnobex.feature.privatemessage.core.request.user

import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.ApiPaths
import com.ixnobex.feature.network.manager.DataRequest
import com.ixnobex.feature.network.okhttp.CacheControls
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.network.okhttp.ParamsRequest
import com.ixnobex.feature.privatemessage.core.request.user.entity.SettingInfo
import com.ixnobex.library.base.entity.BaseRequestEntity

/**
 * 私信设置
 */
class MessageSettingRequest constructor(builder: ParamsRequest.RequestBuilder2<BaseRequestEntity<SettingInfo>>) : DataRequest<BaseRequestEntity<SettingInfo>>(builder) {

    companion object {
        /**
         * JvmStatic lets Java callers call MessageSettingRequest.fetch directly instead of going
         * through the Companion object.
         */
        @JvmStatic
        fun fetch(listener: NetworkRequest2.ResponseCallback<BaseRequestEntity<SettingInfo>>): MessageSettingRequest {
            val request = ParamsRequest.RequestBuilder2<BaseRequestEntity<SettingInfo>>()
            val app = ServiceLocator.get(ApiPaths::class.java)
            request.setBaseUrl(app.getApiHost()).setPath(app.getSettingGetPath())
            request.setMethod(2)
            request.setCallback(listener)
            request.setSigned(false)
            // No endpoint-specific fields are added, so the parameters are exactly what
            // getCommonHeaders returns.
            request.setParams(getCommonHeaders())
            request.setCacheControl(CacheControls.noCacheBuilder())
            return com.ixnobex.feature.privatemessage.core.request.user.MessageSettingRequest(request)
        }
    }
}
