package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.TagListRequestEntity;

import java.util.Map;

public class TagRecommendRequest extends DataRequest<TagListRequestEntity> {

    private TagRecommendRequest(ParamsRequest.RequestBuilder2<TagListRequestEntity> builder) {
        super(builder);
    }

    /**
     * Carries only the shared params, with no tag or language of its own.
     */
    public static TagRecommendRequest create(NetworkRequest2.ResponseCallback<TagListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<TagListRequestEntity> builder2 = new ParamsRequest.RequestBuilder2<>();
        builder2.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/reco");
        builder2.setMethod(2);
        builder2.setCallback(callback);
        builder2.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        builder2.setParams(params);
        builder2.setCacheControl(CacheControls.noCacheBuilder());
        return new TagRecommendRequest(builder2);
    }

    /**
     * Names "data" and "hot_tag" as the encrypted response fields. The list must match the keys
     * the response actually uses.
     */
    @Override
    public String[] getEncryptedKeys() {
        return new String[] {"data", "hot_tag"};
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
