/*
 * Builds the request for recommended tags, sending only the shared parameters without caching, and
 * parses the reply into a TagListRequestEntity. It declares its response as encrypted and names
 * the keys that hold the encrypted parts.
 */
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

    public static TagRecommendRequest create(NetworkRequest2.ResponseCallback<TagListRequestEntity> callback) {
        ParamsRequest.RequestBuilder2<TagListRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/reco");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new TagRecommendRequest(builder);
    }

    /**
     * Only "data" and "hot_tag" are listed as encrypted keys; no other field of the response is
     * named here.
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
