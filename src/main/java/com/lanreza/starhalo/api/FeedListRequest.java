/*
 * Builds a paged feed request whose endpoint path comes from the caller. fetchFeed sets the given
 * filter as the path, adds the optional target item and direction, the page number and a fixed
 * page size of 10, passes the map through RequestParams.addDebugFlag, then wraps the builder.
 */
package com.lanreza.starhalo.api;

import android.text.TextUtils;

import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.manager.DataRequest;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.FeedAllListRequestEntity;

import java.util.Map;

public class FeedListRequest extends DataRequest<FeedAllListRequestEntity> {

    public FeedListRequest(ParamsRequest.RequestBuilder2<FeedAllListRequestEntity> request,String filter) {
        super(request);
    }

    public static FeedListRequest fetchFeed( String filter,
                                            String targetId,
                                            int page,
                                            String targetType,
                                            NetworkRequest2.ResponseCallback<FeedAllListRequestEntity> finishListener) {
        ParamsRequest.RequestBuilder2<FeedAllListRequestEntity> builder = new ParamsRequest.RequestBuilder2<FeedAllListRequestEntity>();
        builder.setBaseUrl(ServerHosts.getApiHost());
        // filter goes to setPath as it is, so the caller decides the endpoint; nothing here checks
        // or prefixes it.
        builder.setPath(filter);
        builder.setMethod(2);
        builder.setCallback(finishListener);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        // Both optional fields are skipped when null or empty, so a plain fetch sends only page,
        // page_size, the shared parameters and whatever addDebugFlag adds.
        if(!TextUtils.isEmpty(targetId)){
            allParams.put("target_item", targetId);
        }
        if(!TextUtils.isEmpty(targetType)){
            allParams.put("direction", targetType);
        }
        allParams.put("page", String.valueOf(page));
        allParams.put("page_size", "10");

        // Called after every request-specific key is put and just before setParams, so anything it
        // adds lands in the map the builder receives.
        RequestParams.addDebugFlag(allParams);

        builder.setParams(allParams);

        builder.setCacheControl(CacheControls.noCacheBuilder());
        FeedListRequest webRequest = new FeedListRequest(builder,filter);
        return webRequest;
    }
}
