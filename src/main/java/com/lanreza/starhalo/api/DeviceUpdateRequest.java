/*
 * Builds the request that fetches upgrade data for the device from the API host's device update
 * endpoint and passes the parsed result to the caller's callback. The static factory fills a
 * builder with host, path, method code, callback, an unsigned flag, the shared parameter map and a
 * no-cache policy, then wraps the builder in this request. It adds no endpoint-specific
 * parameters.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.UpgradeEntity;

import java.util.Map;

public class DeviceUpdateRequest extends DataRequest<BaseRequestEntity<UpgradeEntity>> {

    public DeviceUpdateRequest(ParamsRequest.RequestBuilder2 builder) {
        super(builder);
    }

    public static DeviceUpdateRequest create(NetworkRequest2.ResponseCallback<BaseRequestEntity<UpgradeEntity>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<UpgradeEntity>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/app/device/update");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new DeviceUpdateRequest(builder);
    }

    /**
     * Returns false, so this response is declared as not encrypted. The other shouldDecrypt
     * overrides in this package return true.
     */
    @Override
    public boolean shouldDecrypt() {
        return false;
    }
}
