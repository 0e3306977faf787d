/*
 * Builds the request for a topic's home information, identified by a tag value and a topic
 * language, and delivers a TopicHomeInfoEntity in the common wrapper. It sends the shared
 * parameters plus these two fields, unsigned and uncached. Unlike the tag item and membership
 * requests, it adds no debug flag.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.TopicHomeInfoEntity;

import java.util.Map;

public class TopicHomeRequest extends DataRequest<BaseRequestEntity<TopicHomeInfoEntity>> {

    /**
     * The constructor takes a raw builder type, so the compiler does not check that the builder's
     * response type matches TopicHomeInfoEntity.
     */
    public TopicHomeRequest(ParamsRequest.RequestBuilder2 builder) {
        super(builder);
    }

    public static TopicHomeRequest create(String tagName, String lang,
                                            NetworkRequest2.ResponseCallback<BaseRequestEntity<TopicHomeInfoEntity>> callback) {
         ParamsRequest.RequestBuilder2<BaseRequestEntity<TopicHomeInfoEntity>> builder = new ParamsRequest.RequestBuilder2<>();
         builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/topic/home/id");
         builder.setMethod(2);
         builder.setCallback(callback);
         builder.setSigned(false);
         Map<String, String> params = RequestParams.getSharedParams();
         params.put("taghash", tagName);
         params.put("topic_language", lang);
         builder.setParams(params);
         builder.setCacheControl(CacheControls.noCacheBuilder());
         return new TopicHomeRequest(builder);
    }

}
