/*
 * Fronts the user and login services obtained through ServiceLocator and reacts to login changes.
 * The single instance registers one login listener when it is built. On login the listener sets
 * the k_uid header, publishes the user to UserInfoPublisher and sends the Firebase token. On
 * logout it posts UpdateAccountEvent and clears unread state. Each update method reads the current
 * basic info, changes some fields and passes it back through LoginApi.setUserInfo.
 */
package com.lanreza.starhalo.account;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.event.UpdateAccountEvent;
import com.lanreza.starhalo.private_message.UserInfoPublisher;
import com.lanreza.starhalo.service.MyFirebaseMessagingService;

/**
 *  用户账号管理类
 */
public class UserManager {

    /**
     * volatile so that the double-checked lookup in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile UserManager instance;

    /**
     * Builds the instance at most once, which also keeps the login listener from being registered
     * twice.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }
    private UserManager() {
        LoginApi.LoginCallback loginCallback = new LoginApi.LoginCallback() {
            @Override
            public void onLoginSuccess(UserBasicInfo userBasicInfo) {
                // Each step reads fresh state from UserService rather than using the userBasicInfo
                // argument.
                HeaderMap.getInstance().setHeader("k_uid", ServiceLocator.get(UserService.class).getUserId());
                UserInfoPublisher.INSTANCE.publishUserInfo(ServiceLocator.get(UserService.class).getUser());
                MyFirebaseMessagingService.updateTokenOnServer(FirebaseInstanceId.getInstance().getToken());
            }

            @Override
            public void onUserInfoUpdated(UserBasicInfo userBasicInfo) {

            }

            @Override
            public void onLogout() {
                // post logout event
                org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateAccountEvent());
                UserInfoPublisher.INSTANCE.clearUnread();
            }
        };
        ServiceLocator.get(LoginApi.class).addLoginListener(loginCallback);
    }

    /**
     * Read-modify-write on the current basic info: only the avatar changes, and every other field
     * goes back as it was read.
     */
    public void updateAvatar(String avatar) {
        UserBasicInfo basicInfo = ServiceLocator.get(UserService.class).getUserBasicInfo();
        basicInfo.setAvatarUrl(avatar);
        ServiceLocator.get(LoginApi.class).setUserInfo(basicInfo);
    }

    public void updateNickname(String nickname) {
        UserBasicInfo basicInfo = ServiceLocator.get(UserService.class).getUserBasicInfo();
        basicInfo.setNickName(nickname);
        ServiceLocator.get(LoginApi.class).setUserInfo(basicInfo);
    }

    public void updateSexual(int sexual) {
        UserBasicInfo basicInfo = ServiceLocator.get(UserService.class).getUserBasicInfo();
        basicInfo.setSexual(sexual);
        ServiceLocator.get(LoginApi.class).setUserInfo(basicInfo);
    }

    /**
     * Copies nickname, avatar, sexual and verified from entity in a single setUserInfo call
     * instead of four separate updates.
     */
    public void updateProfile(UserEntity entity) {
        UserBasicInfo basicInfo = ServiceLocator.get(UserService.class).getUserBasicInfo();
        basicInfo.setNickName(entity.getNickname());
        basicInfo.setAvatarUrl(entity.getAvatar());
        basicInfo.setSexual(entity.getSexual());
        basicInfo.setVerified(entity.getVerified());
        ServiceLocator.get(LoginApi.class).setUserInfo(basicInfo);
    }

    public String getUid() {
        return ServiceLocator.get(UserService.class).getUserId();
    }

    @Deprecated
    public UserEntity getUserEntity() {
        return ServiceLocator.get(UserService.class).getUser();
    }

    public boolean isLoggedIn() {
        return ServiceLocator.get(UserService.class).isLoggedIn();
    }

    @Deprecated
    public void logout() {
        ServiceLocator.get(UserService.class).logout();
    }

    /**
     * Returns false whenever nobody is logged in, even if uid matches the stored id; the
     * comparison itself is left to FormatUtils.isEqual.
     */
    public boolean isCurrentUser(String uid) {
        return ServiceLocator.get(UserService.class).isLoggedIn() && FormatUtils.isEqual(uid, ServiceLocator.get(UserService.class).getUserId());
    }

}
