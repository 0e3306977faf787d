/*
 * Builds requests about a user's relation to a topic: joining or leaving it, and recording a
 * visit. Both factories send the tag value and topic language with the shared parameters and debug
 * flag, unsigned and uncached. Both expect a String in the common response wrapper.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;

import java.util.Map;

public class TopicMemberRequest extends DataRequest<BaseRequestEntity<String>> {

    public TopicMemberRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<String>> builder) {
        super(builder);
    }

    public static TopicMemberRequest createMembership(String tagName, String lang,
                                            boolean followAction, NetworkRequest2.ResponseCallback<BaseRequestEntity<String>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<String>> builder = new ParamsRequest.RequestBuilder2<>();
        // followAction chooses the endpoint: true keeps the join path and false switches to the
        // exit path. The parameters are the same either way.
        String apiPath = "/api/topic/member/join";
        if (!followAction) {
            apiPath = "/api/topic/member/exit";
        }
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath(apiPath);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        // The tag is sent under taghash, the key TopicHomeRequest also uses, not the tag_hashs key
        // of the tag item listings.
        params.put("taghash", tagName);
        params.put("topic_language", lang);
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new TopicMemberRequest(builder);
    }

    public static TopicMemberRequest createVisit(String tagName, String lang,
                                              NetworkRequest2.ResponseCallback<BaseRequestEntity<String>> callback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<String>> builder = new ParamsRequest.RequestBuilder2<>();
        // A visit sends exactly the same parameters as a membership change, only to its own path.
        String apiPath = "/api/topic/member/visit";
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath(apiPath);
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("taghash", tagName);
        params.put("topic_language", lang);
        RequestParams.addDebugFlag(params);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new TopicMemberRequest(builder);
    }
}
