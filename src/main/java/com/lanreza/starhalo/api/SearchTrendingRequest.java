/*
 * Builds the request for trending search entries, sending only the shared parameters to the
 * trending endpoint, unsigned and without caching. The result is an ArrayList of
 * SearchTrendingEntity in the common wrapper, and the response is flagged for decryption.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.SearchTrendingEntity;

import java.util.ArrayList;
import java.util.Map;

public class SearchTrendingRequest extends DataRequest<BaseRequestEntity<ArrayList<SearchTrendingEntity>>> {

    private SearchTrendingRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<ArrayList<SearchTrendingEntity>>> builder) {
        super(builder);
    }

    public static SearchTrendingRequest create(NetworkRequest2.ResponseCallback<BaseRequestEntity<ArrayList<SearchTrendingEntity>>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<ArrayList<SearchTrendingEntity>>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/search/trending");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        // No endpoint-specific parameters are added; the shared map is passed on unchanged.
        Map<String, String> params = RequestParams.getSharedParams();
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new SearchTrendingRequest(builder);
    }

    /**
     * Returns true, so this response is declared as encrypted, like the other search requests that
     * override this method.
     */
    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
