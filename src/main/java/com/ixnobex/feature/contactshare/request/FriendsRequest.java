/*
 * Builds an HTTP request whose address and parameters come from the ShareApi service, and answers
 * through the given callback with a wrapped FriendsEntity.
 */
package com.ixnobex.feature.contactshare.request;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.contactshare.api.ShareApi;
import com.ixnobex.feature.contactshare.entity.FriendsEntity;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

public class FriendsRequest extends DataRequest<BaseRequestEntity<FriendsEntity>> {

    private FriendsRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<FriendsEntity>> builder) {
        super(builder);
    }

    /**
     * Each call looks up ShareApi again, so the service must be registered in ServiceLocator
     * before this runs.
     */
    public static FriendsRequest newRequest(String userId, NetworkRequest2.ResponseCallback<BaseRequestEntity<FriendsEntity>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<FriendsEntity>> builder = new ParamsRequest.RequestBuilder2<BaseRequestEntity<FriendsEntity>>();

        ShareApi shareApi = ServiceLocator.get(ShareApi.class);

        // The path is the value of getInviteTitle, joined to the base URL from getInviteUrl.
        String path = shareApi.getInviteTitle();
        builder.setBaseUrl(shareApi.getInviteUrl()).setPath(path);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        // The map from getCommonHeaders is sent as the request parameters, with "ms" set to the
        // link built for userId.
        Map<String, String> params = getCommonHeaders();
        params.put("ms", shareApi.buildInviteUrl(userId));
        builder.setParams(params);

        // Caching is switched on while the cache control comes from noCacheBuilder; both are set
        // together here.
        builder.setShouldCache(true);
        builder.setCacheControl(CacheControls.noCacheBuilder());

        return new FriendsRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
