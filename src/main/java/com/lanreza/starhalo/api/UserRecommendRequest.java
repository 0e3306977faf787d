/*
 * Builds a request for one page of recommended users, 20 per page, with the caller's page number
 * added to the shared parameters; the callback receives a BaseRequestEntity holding a list of
 * UserDetailInfo.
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

public class UserRecommendRequest extends DataRequest<BaseRequestEntity<List<UserDetailInfo>>> {
    public UserRecommendRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<List<UserDetailInfo>>> request) {
        super(request);
    }

    // 获取推荐用户
    public static UserRecommendRequest fetchRecommendedUsers(int page, NetworkRequest2.ResponseCallback<BaseRequestEntity<List<UserDetailInfo>>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<UserDetailInfo>>> builder = new ParamsRequest.RequestBuilder2<>();
        String path = "/api/api/flw/user_reco";
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(path);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        // page goes out as decimal text, e.g. 3 becomes "3"; the factory does not check that it is
        // positive or where numbering starts.
        allParams.put("page", String.valueOf(page));
        // The page-size key is spelled pagesize here, as in the relation list, but page_size in
        // the feed request, so the two spellings must not be swapped.
        allParams.put("pagesize", "20");
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new UserRecommendRequest(builder);
    }
}
