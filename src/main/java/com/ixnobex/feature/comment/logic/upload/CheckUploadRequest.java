/*
 * Assembles the upload check request that UploadManager sends before and after pushing a file. It
 * goes to the CommentApi upload meta path with the file's md5, size, extension and, on a recheck,
 * the name the server returned. Its reply is typed as a BaseRequestEntity of CheckUploadEntity. It
 * is the only request in this group whose shouldDecrypt answers true.
 */
package com.ixnobex.feature.comment.logic.upload;

import android.text.TextUtils;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.publish.entity.CheckUploadEntity;
import com.ixnobex.feature.comment.query.CommentApi;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.util.Map;

public class CheckUploadRequest extends DataRequest<BaseRequestEntity<CheckUploadEntity>> {

    /**
     * The constructor is private, so instances come only from create.
     */
    private CheckUploadRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<CheckUploadEntity>> builder) {
        super(builder);
    }

    public static CheckUploadRequest create(String vid, String uid, String extension, String file_name, String file_md5, long file_size,  NetworkRequest2.ResponseCallback<BaseRequestEntity<CheckUploadEntity>> responseCallback) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<CheckUploadEntity>> builder = new ParamsRequest.RequestBuilder2<>();
        CommentApi service = ServiceLocator.get(CommentApi.class);
        builder.setBaseUrl(service.getApiHost())
                .setPath(service.getUploadMetaPath());
        builder.setMethod(2);
        builder.setCallback(responseCallback);
        builder.setSigned(false);

        Map<String, String> params = DataRequest.getCommonHeaders();
        // sapp is fixed to "comment" for every check.
        params.put("sapp", "comment");
        params.put("uid", uid);
        params.put("vid", vid);
        // The extension is sent with a leading dot, so "jpg" becomes ".jpg". An empty or null
        // extension leaves postfix out.
        if(!TextUtils.isEmpty(extension))
            params.put("postfix", "." + extension);

        // UploadManager passes null here on the first check and the server-given file name on the
        // recheck, so filename is present only on the second pass.
        if(!TextUtils.isEmpty(file_name))
            params.put("filename", file_name);

        // filemd5 is put even when null, which happens when UploadManager could not hash the file.
        params.put("filemd5", file_md5);
        params.put("filesize", String.valueOf(file_size));
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new CheckUploadRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        // Returning true marks this response for decryption, unlike the other comment requests.
        return true;
    }
}
