/*
 * Assembles an uncached request to the CommentApi report path carrying vid, uid, cid and rtypes
 * over the common header parameters. shouldDecrypt answers false.
 */
package com.ixnobex.feature.comment.logic.request;

import com.ixnobex.feature.comment.query.CommentApi;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

public class CommentReportRequest extends DataRequest<BaseRequestEntity> {

    public CommentReportRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity> builder) {
        super(builder);
    }

    public static CommentReportRequest create(String vid, String uid, String cid, String rtypes, NetworkRequest2.ResponseCallback<BaseRequestEntity> responseCallback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        CommentApi service = ServiceLocator.get(CommentApi.class);
        builder.setBaseUrl(service.getApiHost())
                .setPath(service.getReportPath());
        builder.setMethod(2);
        builder.setCallback(responseCallback);
        builder.setSigned(false);

        Map<String, String> params = DataRequest.getCommonHeaders();
        params.put("vid", vid);
        // uid comes from the caller rather than from UserService. None of the four values is
        // checked for null or empty before being put.
        params.put("uid", uid);
        params.put("cid", cid);
        params.put("rtypes", rtypes);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new CommentReportRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return false;
    }
}
