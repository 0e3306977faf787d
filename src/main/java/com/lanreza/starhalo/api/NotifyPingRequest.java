/*
 * Builds the notification ping request, which carries only the shared parameters and parses its
 * reply into BaseRequestEntity holding a list of MessageRequestEntity. Decryption is switched on
 * for it.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.MessageRequestEntity;

import java.util.List;

public class NotifyPingRequest extends DataRequest<BaseRequestEntity<List<MessageRequestEntity>>> {
    public NotifyPingRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<List<MessageRequestEntity>>> builder) {
        super(builder);
    }

    /**
     * Takes no arguments of its own. The shared parameter map goes straight to the builder, with
     * no extra keys and no addDebugFlag call.
     */
    public static NotifyPingRequest pingNotify(NetworkRequest2.ResponseCallback<BaseRequestEntity<List<MessageRequestEntity>>> callback) {

        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<MessageRequestEntity>>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/center/ping/notify");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        builder.setParams(RequestParams.getSharedParams());
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new NotifyPingRequest(builder);
    }

    /**
     * Returns true like FeedListRequest2 and EscapeDomainRequest, and unlike SyncStatusRequest.
     */
    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
