/*
 * Builds the profile sync-status request, which sends an ftk value and hands the raw response body
 * back as a String. parseData passes the body through logResult unchanged and shouldDecrypt
 * returns false. Unlike EscapeDomainRequest, this class never inspects or rewrites any field.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.utils.RetryCallback;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;

import java.util.Map;

public class SyncStatusRequest extends DataRequest {

    @Override
    public Object parseData(String data) {
        return logResult(data);
    }

    /**
     * Returns the string parseData receives exactly as it arrives, including null or empty input.
     */
    public String logResult(String result) {
        return result;
    }

    private SyncStatusRequest(ParamsRequest.RequestBuilder2 builder) {
        super(builder);
    }

    /**
     * Wraps the caller's callback in RetryCallback with 2 as its first argument, as
     * fetchEscapeDomain does. ftk is put even when null or empty.
     */
    public static SyncStatusRequest fetchSyncStatus(String ftk, NetworkRequest2.ResponseCallback<String> callback) {
        ParamsRequest.RequestBuilder2 builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/user/profile/sync_status");
        builder.setMethod(2);
        builder.setCallback(new RetryCallback(2, callback));
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("ftk", ftk);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new SyncStatusRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return false;
    }
}
