/*
 * Builds two requests whose replies are parsed into MixFollowResultEntity: the mixed follow
 * recommendation feed and a keyword search. Both page with a cursor and a fixed size of 10. Both
 * start from the shared parameters and finish with addDebugFlag before attaching the map and
 * disabling caching. The caller keeps the cursor between calls and passes it back in for the next
 * batch.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.MixFollowResultEntity;

import java.util.Map;

public class FollowFeedRequest extends DataRequest<MixFollowResultEntity> {
    public FollowFeedRequest(ParamsRequest.RequestBuilder2<MixFollowResultEntity> builder) {
        super(builder);
    }

    /**
     * Only the cursor moves this feed forward; there is no page number, and size is always "10".
     */
    public static FollowFeedRequest fetchMixReco(String cursor, NetworkRequest2.ResponseCallback<MixFollowResultEntity> callback) {

        ParamsRequest.RequestBuilder2<MixFollowResultEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/flw/mix_reco");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("cursor", cursor);
        params.put("size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FollowFeedRequest(builder);
    }

    /**
     * Sends a cursor and a numeric page together with the keyword (page 2 becomes "2"), so callers
     * paging through results supply both values each time. The cursor and keyword are put without
     * emptiness checks.
     */
    public static FollowFeedRequest searchFeed(String keyword, String cursor, int page, NetworkRequest2.ResponseCallback<MixFollowResultEntity> callback) {

        ParamsRequest.RequestBuilder2<MixFollowResultEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/search/search");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("cursor", cursor);
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        params.put("size", "10");
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FollowFeedRequest(builder);
    }
}
