/*
 * Builds a request for one page of the current user's block list, at most 20 entries per page,
 * against the API host. fetchBlockList fills a RequestBuilder2 with path, method code 2, callback,
 * no-cache settings and the shared parameters, then wraps the builder in this DataRequest subclass
 * for the caller to send.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.BlockUserEntity;

import java.util.List;
import java.util.Map;

/**
 * 获取当前用户拉黑的用户列表
 */
public class BlockListRequest extends DataRequest<BaseRequestEntity<List<BlockUserEntity>>> {
    /**
     * Private, so fetchBlockList is the only way to get an instance.
     */
    private BlockListRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<List<BlockUserEntity>>> request) {
        super(request);
    }

    public static BlockListRequest fetchBlockList(String startUid, NetworkRequest2.ResponseCallback<BaseRequestEntity<List<BlockUserEntity>>> success) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<BlockUserEntity>>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath("/api/hub/block/list");
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        // Only null leaves startUid out: an empty string is still put into the map, so a caller
        // that wants no startUid must pass null rather than "".
        if (startUid != null) {
            allParams.put("startUid", startUid);
        }
        allParams.put("size", "20");
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new BlockListRequest(builder);
    }
}
