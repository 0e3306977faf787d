/*
 * Builds a request that blocks or unblocks one user for the current account. updateBlockState
 * picks the endpoint from the add flag, adds block_uid to the shared parameters and wraps the
 * configured builder; the callback receives a BaseRequestEntity carrying a String.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;

import java.util.Map;

/**
 * 修改当前用户对别的用户拉黑或取消拉黑操作
 */
public class BlockUserRequest extends DataRequest<BaseRequestEntity<String>> {
    private BlockUserRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<String>> request) {
        super(request);
    }

    public static BlockUserRequest updateBlockState(String blockUid, boolean add, NetworkRequest2.ResponseCallback<BaseRequestEntity<String>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<String>> builder = new ParamsRequest.RequestBuilder2<>();
        // The flag alone chooses the action: true goes to the add path, false to the remove path,
        // and both send the same block_uid parameter.
        String url = add ? "/api/hub/block/add" : "/api/hub/block/remove";
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath(url);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        allParams.put("block_uid", blockUid);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new BlockUserRequest(builder);
    }
}
