/*
 * Builds a follow or unfollow request for one author. updateFollow chooses the endpoint from the
 * add flag, sends author_id and follow_status on top of the shared parameters, and the callback
 * receives a BaseRequestEntity holding a FollowStatus.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.FollowStatus;

import java.util.Map;

//关注和取消关注用户
public class FollowUserRequest extends DataRequest<BaseRequestEntity<FollowStatus>> {

    private FollowUserRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<FollowStatus>> request) {
        super(request);
    }

    public static FollowUserRequest updateFollow(String authId, boolean add, String from, NetworkRequest2.ResponseCallback<BaseRequestEntity<FollowStatus>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<FollowStatus>> builder = new ParamsRequest.RequestBuilder2<>();
        // true selects user_add_follow and false user_remove_follow; everything else about the
        // request is the same for both.
        String url = add ? "/api/api/userrelate/user_add_follow" : "/api/api/userrelate/user_remove_follow";
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(url);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        allParams.put("author_id", authId);
        // The from argument is sent under the key follow_status, so callers must pass the value
        // meant for that key here.
        allParams.put("follow_status", from);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FollowUserRequest(builder);
    }
}
