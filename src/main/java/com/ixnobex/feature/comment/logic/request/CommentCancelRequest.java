/*
 * Assembles an uncached request to the CommentApi up path. It carries vid, an optional vuid, the
 * current user's uid, ref and a cancel flag, on top of the common header parameters, and
 * shouldDecrypt answers false.
 */
package com.ixnobex.feature.comment.logic.request;

import android.text.TextUtils;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.query.CommentApi;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

public class CommentCancelRequest extends DataRequest<BaseRequestEntity> {

    public CommentCancelRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity> builder) {
        super(builder);
    }

    public static CommentCancelRequest create(String vid, String vuid, String ref, int cancel, NetworkRequest2.ResponseCallback<BaseRequestEntity> responseCallback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity> builder = new ParamsRequest.RequestBuilder2<>();
        CommentApi service = ServiceLocator.get(CommentApi.class);
        builder.setBaseUrl(service.getApiHost())
                .setPath(service.getUpPath());
        builder.setMethod(2);
        builder.setCallback(responseCallback);
        builder.setSigned(false);

        Map<String, String> params = DataRequest.getCommonHeaders();
        params.put("vid", vid);
        // vuid is sent only when non-empty, while ref below goes in even when it is empty or null.
        if (!TextUtils.isEmpty(vuid))
            params.put("vuid", vuid);
        UserEntity user = ServiceLocator.get(UserService.class).getUser();
        // Without a signed-in user, uid is omitted rather than sent empty.
        if (user != null)
            params.put("uid", user.getUid());
        params.put("ref", ref);
        // cancel travels as its decimal string, so 1 becomes "1" and 0 becomes "0". No range is
        // enforced here.
        params.put("cancel", String.valueOf(cancel));

        builder.setParams(params);

        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new CommentCancelRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return false;
    }
}
