/*
 * Builds the request that deletes one uploaded item by its item_id. Unlike most requests here, the
 * response type is NotifyUploadEntity directly rather than wrapped in BaseRequestEntity, and the
 * class answers true to shouldDecrypt.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.manager.DataRequest;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.NotifyUploadEntity;

import java.util.Map;

/**
 * 删除上传接口
 */
public class DeleteUploadRequest extends DataRequest<NotifyUploadEntity> {
    private DeleteUploadRequest(ParamsRequest.RequestBuilder2<NotifyUploadEntity> request) {
        super(request);
    }

    public static DeleteUploadRequest deleteUpload(String itemId, NetworkRequest2.ResponseCallback<NotifyUploadEntity> success) {
        ParamsRequest.RequestBuilder2<NotifyUploadEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath("/api/media/mw/del_from_user");
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        // item_id is put after the shared parameters are fetched, so if the shared map already
        // held an item_id entry, Map.put replaces it with this one.
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("item_id", itemId);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new DeleteUploadRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
