package com.ixnobex.feature.base.host;

import android.content.Context;

import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.host.entity.UserEntity;

/**
 * The signed-in user as other parts see it; the login part registers the implementation.
 */
public interface UserService {

    boolean isLoggedIn();

    UserEntity getUser();

    UserBasicInfo getUserBasicInfo();

    String getUserId();

    boolean isInitialized();

    /** Opens the login page. */
    void init(Context context, String referer);

    /** Opens the login page and reports its outcome to callback. */
    void login(Context context, String referer, LoginCallback callback);

    void logout();

    interface LoginCallback {
        void onSuccess(UserEntity user);

        void onFailure(Exception e);
    }
}
