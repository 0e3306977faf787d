/*
 * Builds the request that loads a user's profile. The create factory looks up the profile path via
 * ServiceLocator and adds the author id to the common parameter map. It wraps the builder so the
 * callback receives a UserEntity inside BaseRequestEntity.
 */
package com.ixnobex.feature.privatemessage.core.request.user

import com.ixnobex.feature.base.host.entity.UserEntity
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.ApiPaths
import com.ixnobex.feature.network.manager.DataRequest
import com.ixnobex.feature.network.okhttp.CacheControls
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.network.okhttp.ParamsRequest
import com.ixnobex.library.base.entity.BaseRequestEntity

/**
 * 用户信息
 */
class UserInfoRequest constructor(builder: ParamsRequest.RequestBuilder2<BaseRequestEntity<UserEntity>>) : DataRequest<BaseRequestEntity<UserEntity>>(builder) {

    companion object {
        fun create(author_id: String, listener: NetworkRequest2.ResponseCallback<BaseRequestEntity<UserEntity>>): UserInfoRequest {
            val request = ParamsRequest.RequestBuilder2<BaseRequestEntity<UserEntity>>()
            // The host and path are resolved anew on each call from the currently registered
            // ApiPaths.
            val app = ServiceLocator.get(ApiPaths::class.java)
            request.setBaseUrl(app.getApiHost()).setPath(app.getProfilePath())
            request.setMethod(2)
            request.setCallback(listener)
            request.setSigned(false)
            val map: MutableMap<String, String> = getCommonHeaders()
            // The author_id value is inserted as given, with no check for empty input.
            map["author_id"] = author_id
            request.setParams(map)
            request.setCacheControl(CacheControls.noCacheBuilder())
            return com.ixnobex.feature.privatemessage.core.request.user.UserInfoRequest(request)
        }
    }
}
