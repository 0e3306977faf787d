/*
 * Builds the pre-upload check for a file, sending the user id, content type, optional file name,
 * MD5 and size so the response can come back as a CheckUploadExtEntity. checkUpload assembles the
 * builder and the parameter map. The class answers true to shouldDecrypt, unlike the list, follow
 * and relation requests here, which keep the inherited answer.
 */
package com.lanreza.starhalo.api;

import android.text.TextUtils;

import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.CheckUploadExtEntity;

import java.util.Map;

/**
 * 上传前检查接口
 */
public class CheckUploadRequest extends DataRequest<BaseRequestEntity<CheckUploadExtEntity>> {
    private CheckUploadRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<CheckUploadExtEntity>> request) {
        super(request);
    }

    public static CheckUploadRequest checkUpload(String uid, String ctype, String filename,
                                                 String filemd5, long filesize, NetworkRequest2.ResponseCallback<BaseRequestEntity<CheckUploadExtEntity>> success) {
        ParamsRequest.RequestBuilder2<BaseRequestEntity<CheckUploadExtEntity>> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath("/api/media/mw/upload_by_meta_user");
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("uid", uid);
        params.put("ctype", ctype);
        // TextUtils.isEmpty treats both null and "" as empty, so filename is left out entirely in
        // either case rather than sent blank.
        if (!TextUtils.isEmpty(filename)) {
            params.put("filename", filename);
        }
        params.put("filemd5", filemd5);
        // The size goes out as decimal text, e.g. 1048576 becomes "1048576".
        params.put("filesize", String.valueOf(filesize));
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new CheckUploadRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
