/*
 * Builds a paged request for a user's following, follower or friend list, chosen by the type
 * argument. fetchUserRelations maps type to a path, sends author_id, page and a fixed pagesize of
 * 20 on top of the shared parameters, and wraps the builder.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.UserDetailInfo;

import java.util.List;
import java.util.Map;

public class UserRelationListRequest extends DataRequest<BaseRequestEntity<List<UserDetailInfo>>> {
    public UserRelationListRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<List<UserDetailInfo>>> request) {
        super(request);
    }

    public static UserRelationListRequest fetchUserRelations(String userId, int type, int page, NetworkRequest2.ResponseCallback<BaseRequestEntity<List<UserDetailInfo>>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<UserDetailInfo>>> builder = new ParamsRequest.RequestBuilder2<>();
        String path;
        // 0: 关注列表, 1: 粉丝列表, 其它: 好友列表
        switch (type) {
            case 0:
                path = "/api/api/userrelate/user_following";
                break;
            case 1:
                path = "/api/api/userrelate/user_followers";
                break;
            default:
                path = "/api/api/user/user_friends";
        }
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(path);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        // The listed user is sent as author_id, the same key the follow and interaction requests
        // use for the other party.
        allParams.put("author_id", userId);
        allParams.put("page", String.valueOf(page));
        allParams.put("pagesize", "20");
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new UserRelationListRequest(builder);
    }
}
