/*
 * Assembles an uncached request to the CommentApi delete path that names comment cid on vid for
 * the current user. It is built on the common header parameters, and shouldDecrypt answers false.
 */
package com.ixnobex.feature.comment.logic.request;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.query.CommentApi;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

/**
 * Builds the unsigned, uncached request that deletes comment cid on vid.
 */
public class CommentLikeRequest extends DataRequest<BaseRequestEntity> {

    public CommentLikeRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity> builder) {
        super(builder);
    }

    /**
     * CommentApi is looked up through ServiceLocator on each call, so the host and delete path are
     * read when the request is created.
     */
    public static CommentLikeRequest create(String vid, String cid, NetworkRequest2.ResponseCallback<BaseRequestEntity> responseCallback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        CommentApi service = ServiceLocator.get(CommentApi.class);
        builder.setBaseUrl(service.getApiHost())
                .setPath(service.getDeletePath());
        builder.setMethod(2);
        builder.setCallback(responseCallback);
        builder.setSigned(false);

        Map<String, String> params = DataRequest.getCommonHeaders();
        params.put("vid", vid);
        UserEntity user = ServiceLocator.get(UserService.class).getUser();
        // Unlike the add and cancel requests, uid is always present and is sent as an empty string
        // when no user is signed in.
        params.put("uid", user != null ? user.getUid() : "");
        // cid is put as given, with no emptiness check.
        params.put("cid", cid);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new CommentLikeRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return false;
    }
}
