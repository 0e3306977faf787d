/*
 * Assembles an uncached comment-post request. It sets the CommentApi host and set path and the
 * response callback, then builds a parameter map from the shared common headers. The signed-in
 * user's uid, an optional vuid and ref, the body and, when an upload is attached, an image
 * descriptor are added before the builder is wrapped in the request object. shouldDecrypt answers
 * false.
 */
package com.ixnobex.feature.comment.logic.request;

import android.text.TextUtils;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.logic.entity.ContentUpload;
import com.ixnobex.feature.comment.logic.entity.comment.AddCommentResultEntity;
import com.ixnobex.feature.comment.query.CommentApi;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;

import java.util.Map;

public class AddCommentRequest extends DataRequest<AddCommentResultEntity> {

    public AddCommentRequest(ParamsRequest.RequestBuilder2<AddCommentResultEntity> builder) {
        super(builder);
    }

    public static AddCommentRequest create(String vid, String vuid, String ref, String body, ContentUpload upload, NetworkRequest2.ResponseCallback<AddCommentResultEntity> responseCallback) {
        ParamsRequest.RequestBuilder2<AddCommentResultEntity> builder = new ParamsRequest.RequestBuilder2<>();
        CommentApi service = ServiceLocator.get(CommentApi.class);
        builder.setBaseUrl(service.getApiHost())
                .setPath(service.getSetPath());
        builder.setMethod(2);
        builder.setCallback(responseCallback);
        builder.setSigned(false);

        // The map from getCommonHeaders is also the parameter map, so the common headers go out
        // alongside the comment fields.
        Map<String, String> params = DataRequest.getCommonHeaders();
        params.put("vid", vid);
        UserEntity user = ServiceLocator.get(UserService.class).getUser();
        // With no signed-in user, uid is left out entirely rather than sent empty.
        if (user != null)
            params.put("uid", user.getUid());
        if (!TextUtils.isEmpty(vuid))
            params.put("vuid", vuid);
        if (!TextUtils.isEmpty(ref))
            params.put("ref", ref);
        // body is put with no emptiness check, unlike vuid and ref above.
        params.put("body", body);

        // The image is attached only when an upload exists and its file path is non-empty. For
        // path /a.jpg, size 2048 and 640 by 480 the value is /a.jpg,2048,640,480.
        if (upload != null && !TextUtils.isEmpty(upload.getContentFilePath())) {
            params.put("img", upload.getContentFilePath() + ","+ upload.getFile_size() + ","+ upload.getWidth() + "," + upload.getHeight());
        }

        builder.setParams(params);

        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new AddCommentRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return false;
    }
}
