/*
 * Builds the request that asks for the block relationship with one other user. The create factory
 * looks up the host and relationship-status path via ServiceLocator and puts the target uid into
 * the common parameter map. It wraps the configured builder so the callback receives a
 * BlockStatusEntity inside BaseRequestEntity.
 */
package com.ixnobex.feature.privatemessage.core.request.user

import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.ApiPaths
import com.ixnobex.feature.network.manager.DataRequest
import com.ixnobex.feature.network.okhttp.CacheControls
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.network.okhttp.ParamsRequest
import com.ixnobex.feature.privatemessage.core.request.user.entity.BlockStatusEntity
import com.ixnobex.library.base.entity.BaseRequestEntity

/**
 * 拉黑状态
 */
class BlockStatusRequest constructor(builder: ParamsRequest.RequestBuilder2<BaseRequestEntity<BlockStatusEntity>>) : DataRequest<BaseRequestEntity<BlockStatusEntity>>(builder) {

    companion object {
        fun create(targetUid: String, listener: NetworkRequest2.ResponseCallback<BaseRequestEntity<BlockStatusEntity>>): BlockStatusRequest {
            val request = ParamsRequest.RequestBuilder2<BaseRequestEntity<BlockStatusEntity>>()
            val app = ServiceLocator.get(ApiPaths::class.java)
            request.setBaseUrl(app.getApiHost()).setPath(app.getRelationshipStatusPath())
            request.setMethod(2)
            request.setCallback(listener)
            request.setSigned(false)
            val map: MutableMap<String, String> = getCommonHeaders()
            // The targetUid is passed as given. An empty string is not rejected here and goes out
            // as the target_uid value.
            map["target_uid"] = targetUid
            request.setParams(map)
            // The same CacheControls.noCacheBuilder() policy is applied here as in every other
            // factory in this package.
            request.setCacheControl(CacheControls.noCacheBuilder())
            return com.ixnobex.feature.privatemessage.core.request.user.BlockStatusRequest(request)
        }
    }
}
