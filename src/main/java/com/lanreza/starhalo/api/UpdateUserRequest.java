/*
 * Builds the requests that change the current user's profile fields, avatar or background picture.
 * The three factories differ in path and parameters but share the same builder setup, and the
 * class answers true to shouldDecrypt; each callback receives a BaseRequestEntity holding
 * UserDetailInfo.
 */
package com.lanreza.starhalo.api;

import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.UserDetailInfo;

import java.util.Map;

/**
 * 更新当前用户资料、头像和背景图
 */
public class UpdateUserRequest extends DataRequest<BaseRequestEntity<UserDetailInfo>> {
    /**
     * Takes the raw RequestBuilder2 type, so the compiler does not check that the builder's
     * callback type matches this class's UserDetailInfo response type.
     */
    public UpdateUserRequest(ParamsRequest.RequestBuilder2 request) {
        super(request);
    }


    // 更新当前用户资料
    public static UpdateUserRequest updateProfile(String nickName, int sex, String profile, long date, String city, NetworkRequest2.ResponseCallback<BaseRequestEntity<UserDetailInfo>> callback) {
        ParamsRequest.RequestBuilder2 builder = new ParamsRequest.RequestBuilder2();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath("/api/user/setter/update_user_info");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        // All five fields are put on every call and none is skipped when null or empty, unlike the
        // optional fields in the feed and upload requests; sex and date go out as decimal text,
        // e.g. 1 becomes "1".
        allParams.put("nickname", nickName);
        allParams.put("sexual", String.valueOf(sex));
        allParams.put("profile", profile);
        allParams.put("city", city);
        allParams.put("birthdate", String.valueOf(date));
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new UpdateUserRequest(builder);
    }

    /**
     * 上传自己的头像
     */
    public static UpdateUserRequest updateAvatar(String base64File, NetworkRequest2.ResponseCallback<BaseRequestEntity<UserDetailInfo>> success) {
        ParamsRequest.RequestBuilder2 builder = new ParamsRequest.RequestBuilder2();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath("/api/user/setter/update_avatar");
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        // The image travels as a base64 string inside the parameter map under the key base64file.
        allParams.put("base64file", base64File);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new UpdateUserRequest(builder);
    }

    /**
     * 上传自己的背景图
     */
    public static UpdateUserRequest updateBackground(String base64File, NetworkRequest2.ResponseCallback<BaseRequestEntity<UserDetailInfo>> success) {
        ParamsRequest.RequestBuilder2 builder = new ParamsRequest.RequestBuilder2();
        builder.setBaseUrl(ServerHosts.getApiHost())
                .setPath("/api/user/setter/upload_bgpicture");
        builder.setMethod(2);
        builder.setCallback(success);
        builder.setShouldCache(false);
        Map<String, String> allParams = RequestParams.getSharedParams();
        // Same parameter key as updateAvatar; only the path tells the two image uploads apart.
        allParams.put("base64file", base64File);
        builder.setParams(allParams);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new UpdateUserRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
