/*
 * Builds the request for one page of the explore tag list from the shared request params plus the
 * page number and a page size of 10. The request is sent unsigned with the no-cache control, and
 * its response is marked for decryption.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.ExploreTagEntity;

import java.util.List;
import java.util.Map;

/**
 * One page of the explore list: tags, each with its first items (ui/tag/ExploreFragment).
 */
public class ExploreRequest extends DataRequest<BaseRequestEntity<List<ExploreTagEntity>>> {

    private ExploreRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<List<ExploreTagEntity>>> builder) {
        super(builder);
    }

    public static ExploreRequest create(int page, NetworkRequest2.ResponseCallback<BaseRequestEntity<List<ExploreTagEntity>>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<ExploreTagEntity>>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/tag/explore");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        // The paging keys are added to the map returned by getSharedParams.
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("page", String.valueOf(page));
        // The page size is fixed at 10, so callers vary only the page number.
        params.put("page_size", "10");
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new ExploreRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
