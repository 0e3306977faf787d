/*
 * Builds the search suggestion request, which sends partial keyword text with caller-chosen paging
 * and returns a WordAssociation in the common wrapper. Unlike SearchRequest, the page size is a
 * parameter here, and the response is flagged for decryption.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.WordAssociation;

import java.util.Map;

public class WordAssociationRequest extends DataRequest<BaseRequestEntity<WordAssociation>> {

    private WordAssociationRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<WordAssociation>> builder) {
        super(builder);
    }

    public static WordAssociationRequest create(int page, int pageSize, String keyword,
                                          NetworkRequest2.ResponseCallback<BaseRequestEntity<WordAssociation>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<WordAssociation>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/search/association");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("page", String.valueOf(page));
        // Both numbers are sent as decimal text without bounds checks, e.g. create(1, 20, "ca",
        // cb) sends page "1", pagesize "20" and tips "ca".
        params.put("pagesize", String.valueOf(pageSize));
        // The typed text goes under the key tips, not keyword as in SearchRequest.
        params.put("tips", keyword);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new WordAssociationRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
