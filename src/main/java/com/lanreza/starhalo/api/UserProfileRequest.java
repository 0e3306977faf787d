/*
 * Builds the request for an author's profile on the API host and parses the reply into
 * BaseRequestEntity wrapping UserDetailInfo. It follows the same sequence as the feed factories:
 * shared parameters, author_id, addDebugFlag, then caching turned off.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.UserDetailInfo;

import java.util.Map;

public class UserProfileRequest extends DataRequest<BaseRequestEntity<UserDetailInfo>> {
    /**
     * Accepts a raw RequestBuilder2, so the builder's type parameter is not checked against
     * UserDetailInfo here.
     */
    public UserProfileRequest(ParamsRequest.RequestBuilder2 builder) {
        super(builder);
    }

    /**
     * author_id is put without checks, and the builder is created raw to match the constructor's
     * parameter.
     */
    public static UserProfileRequest fetchUserProfile(String author_id, NetworkRequest2.ResponseCallback<BaseRequestEntity<UserDetailInfo>> callback) {
        ParamsRequest.RequestBuilder2 builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/hub/user_info/profile");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("author_id", author_id);
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new UserProfileRequest(builder);
    }
}
