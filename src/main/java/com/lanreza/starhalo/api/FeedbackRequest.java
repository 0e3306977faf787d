/*
 * Builds two feedback submissions, a general report and an item-level inform, each parsed into
 * BaseRequestEntity wrapping FeedbackDataEntity. Both start from the shared parameter map, add
 * their own keys and send to the API host with signing and caching off. Unlike the feed requests,
 * neither one calls addDebugFlag, so the map is attached exactly as the keys leave it.
 */
package com.lanreza.starhalo.api;

import android.text.TextUtils;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.FeedbackDataEntity;

import java.util.Map;

public class FeedbackRequest extends DataRequest<BaseRequestEntity<FeedbackDataEntity>> {
    public FeedbackRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<FeedbackDataEntity>> builder) {
        super(builder);
    }

    /**
     * msg is added only when content is non-empty, but whatappid is always put, so the whatsapp
     * argument is sent even when it is empty. For example, content "" with whatsapp "123" sends
     * whatappid alone on top of the shared parameters.
     */
    public static FeedbackRequest reportFeedback(String content, String whatsapp, NetworkRequest2.ResponseCallback<BaseRequestEntity<FeedbackDataEntity>> callback) {

        ParamsRequest.RequestBuilder2<BaseRequestEntity<FeedbackDataEntity>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/feedback/report");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        if (!TextUtils.isEmpty(content)) {
            params.put("msg", content);
        }
        params.put("whatappid", whatsapp);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedbackRequest(builder);
    }

    /**
     * All four fields are put without checks: itemId under item_id, type under inform_type,
     * content under inform_content and autherId under author_id.
     */
    public static FeedbackRequest informFeedback(String itemId, String autherId, String type, String content, NetworkRequest2.ResponseCallback<BaseRequestEntity<FeedbackDataEntity>> callback) {

        ParamsRequest.RequestBuilder2<BaseRequestEntity<FeedbackDataEntity>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/api/feedback/inform");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("item_id", itemId);
        params.put("inform_type", type);
        params.put("inform_content", content);
        params.put("author_id", autherId);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new FeedbackRequest(builder);
    }
}
