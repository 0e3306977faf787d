/*
 * Builds the request that fetches the blocked-user list. The companion factory looks up the host
 * and block-list path through ServiceLocator, adds the page size to the common parameter map and
 * attaches the caller's callback. It then wraps the builder in a BlockListRequest whose response
 * is a list of BlockUserEntity inside BaseRequestEntity.
 */
package com.ixnobex.feature.privatemessage.core.request.user

import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.ApiPaths
import com.ixnobex.feature.network.manager.DataRequest
import com.ixnobex.feature.network.okhttp.CacheControls
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.network.okhttp.ParamsRequest
import com.ixnobex.feature.privatemessage.core.request.user.entity.BlockUserEntity
import com.ixnobex.library.base.entity.BaseRequestEntity

/**
 * 黑名单列表
 */
class BlockListRequest constructor(builder: ParamsRequest.RequestBuilder2<BaseRequestEntity<List<BlockUserEntity>>>) : DataRequest<BaseRequestEntity<List<BlockUserEntity>>>(builder) {

    companion object {
        fun create(size: Int, listener: NetworkRequest2.ResponseCallback<BaseRequestEntity<List<BlockUserEntity>>>): BlockListRequest {
            val request = ParamsRequest.RequestBuilder2<BaseRequestEntity<List<BlockUserEntity>>>()
            // ServiceLocator is queried on every call, so the host and path come from whichever
            // ApiPaths instance is registered at that moment.
            val app = ServiceLocator.get(ApiPaths::class.java)
            request.setBaseUrl(app.getApiHost()).setPath(app.getBlockListPath())
            request.setMethod(2)
            request.setCallback(listener)
            request.setSigned(false)
            val map: MutableMap<String, String> = getCommonHeaders()
            // The size is sent as decimal text, so 20 becomes "20". No range check is made, so
            // zero or negative values pass through unchanged.
            map["size"] = "" + size
            request.setParams(map)
            request.setCacheControl(CacheControls.noCacheBuilder())
            return com.ixnobex.feature.privatemessage.core.request.user.BlockListRequest(request)
        }
    }
}
