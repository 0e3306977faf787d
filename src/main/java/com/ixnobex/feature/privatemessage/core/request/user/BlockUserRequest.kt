/*
 * Builds one request type for both blocking and unblocking a user. The block flag only chooses
 * which ApiPaths path is used. Host, parameters, callback and cache settings are identical in both
 * cases, and the response body is left untyped as Any.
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
 * 拉黑，解除拉黑
 */
class BlockUserRequest constructor(builder: ParamsRequest.RequestBuilder2<BaseRequestEntity<Any>>) : DataRequest<BaseRequestEntity<Any>>(builder) {

    companion object {
        fun create(blockUid: String, block: Boolean, listener: NetworkRequest2.ResponseCallback<BaseRequestEntity<Any>>): BlockUserRequest {
            val request = ParamsRequest.RequestBuilder2<BaseRequestEntity<Any>>()
            val app = ServiceLocator.get(ApiPaths::class.java)
            // With block set to true the add path is used, and with false the remove path is used.
            // The same block_uid parameter serves both operations.
            val path = if (block) app.getBlockAddPath() else app.getBlockRemovePath()

            request.setBaseUrl(app.getApiHost()).setPath(path)
            request.setMethod(2)
            request.setCallback(listener)
            request.setSigned(false)
            val map: MutableMap<String, String> = getCommonHeaders()
            // The blockUid is sent unchanged under the key block_uid, whichever path was chosen.
            map["block_uid"] = blockUid
            request.setParams(map)
            request.setCacheControl(CacheControls.noCacheBuilder())
            return com.ixnobex.feature.privatemessage.core.request.user.BlockUserRequest(request)
        }
    }
}
