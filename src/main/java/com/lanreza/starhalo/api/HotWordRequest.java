/*
 * Builds the request for hot search words, capped by a caller-supplied maximum, and receives a
 * list of HotWord inside the common response wrapper. It sends the shared parameters plus "max",
 * unsigned and uncached, and flags the response for decryption.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.HotWord;

import java.util.List;
import java.util.Map;

public class HotWordRequest extends DataRequest<BaseRequestEntity<List<HotWord>>> {

    private HotWordRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<List<HotWord>>> builder) {
        super(builder);
    }

    public static HotWordRequest create(int max, NetworkRequest2.ResponseCallback<BaseRequestEntity<List<HotWord>>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<HotWord>>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/search/hot_word");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        // The maximum is sent as decimal text, e.g. create(20, cb) adds "max"="20". No range check
        // is made here, so zero or negative values reach the server unchanged.
        params.put("max", String.valueOf(max));
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new HotWordRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
