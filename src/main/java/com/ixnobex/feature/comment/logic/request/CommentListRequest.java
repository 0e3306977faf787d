/*
 * Assembles an uncached request to the CommentApi list-stack path for the comments on vid. The
 * answer is typed as a BaseRequestEntity wrapping a list of CommentEntity. Paging and shape
 * options are added only when they carry a value, so callers can pass empty strings or zeros for
 * anything they do not need. shouldDecrypt answers false.
 */
package com.ixnobex.feature.comment.logic.request;

import android.text.TextUtils;

import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.comment.query.CommentApi;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.List;
import java.util.Map;

public class CommentListRequest extends DataRequest<BaseRequestEntity<List<CommentEntity>>> {

    public CommentListRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<List<CommentEntity>>> builder) {
        super(builder);
    }

    public static CommentListRequest create(String vid, String cidStart, String cidExt, int num, int lastNum, int cidStartInclude, String reg, int replyNum, NetworkRequest2.ResponseCallback<BaseRequestEntity<List<CommentEntity>>> responseCallback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<List<CommentEntity>>> builder = new ParamsRequest.RequestBuilder2<>();
        CommentApi service = ServiceLocator.get(CommentApi.class);
        builder.setBaseUrl(service.getApiHost())
                .setPath(service.getListStackPath());
        builder.setMethod(2);
        builder.setCallback(responseCallback);
        builder.setSigned(false);

        Map<String, String> params = DataRequest.getCommonHeaders();
        params.put("vid", vid);
        // num is always sent, even as 0 or a negative value. cid_ext and cid_start below are
        // skipped when null or empty.
        params.put("num", String.valueOf(num));
        if (!TextUtils.isEmpty(cidExt))
            params.put("cid_ext", cidExt);
        if (!TextUtils.isEmpty(cidStart))
            params.put("cid_start", cidStart);
        // The int options last_num, cid_start_include and reply_num are sent only when greater
        // than zero, so 0 or a negative value drops the key. For example, replyNum 3 adds
        // reply_num=3, while replyNum 0 adds nothing.
        if (lastNum > 0)
            params.put("last_num", String.valueOf(lastNum));
        if (cidStartInclude > 0)
            params.put("cid_start_include", String.valueOf(cidStartInclude));
        // reg, like the cid strings, is sent only when non-empty.
        if (!TextUtils.isEmpty(reg))
            params.put("reg", reg);
        if (replyNum > 0)
            params.put("reply_num", String.valueOf(replyNum));
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new CommentListRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return false;
    }
}
