/*
 * Builds one request that sends a nickname to the user setter check endpoint on the API host, with
 * signing and caching off. The reply is parsed into BaseRequestEntity with a Void payload, so only
 * the envelope fields carry information back to the callback.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;

import java.util.Map;

public class NicknameCheckRequest extends DataRequest<BaseRequestEntity<Void>> {
    private NicknameCheckRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<Void>> builder) {
        super(builder);
    }

    /**
     * The nickname is put with no trimming or emptiness check, and no debug flag is added, unlike
     * the feed requests.
     */
    public static NicknameCheckRequest checkNickname(String nickname, NetworkRequest2.ResponseCallback<BaseRequestEntity<Void>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<Void>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/user/setter/chk_name");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("nickname", nickname);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new NicknameCheckRequest(builder);
    }
}
