/*
 * Answers a user action from the UI feature by toggling the follow state of that user. The
 * UserInfo fields needed by FollowHelper are copied into a new UserEntity, and FollowHelper's
 * callback is relayed to the given ResultCallback, with success passing the new follow state
 * through onResult.
 */
package com.lanreza.starhalo.bridge;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.privatemessage.data.UserInfo;
import com.ixnobex.feature.ui.callback.UserActionCallback;
import com.lanreza.starhalo.ui.user.FollowHelper;

public class UserProfileOpener implements UserActionCallback {

    @Override
    public void onUserAction(UserInfo userInfo, String refer, ResultCallback resultCallback) {
        // Only uid, avatar, nickname and verified are copied; other UserEntity fields stay at
        // their defaults.
        UserEntity userEntity = new UserEntity();
        userEntity.setUid(userInfo.getUid());
        userEntity.setAvatar(userInfo.getAvatar());
        userEntity.setNickname(userInfo.getNickname());
        userEntity.setVerified(userInfo.getVerified());
        new FollowHelper().toggleFollow(userEntity, refer,
                new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess(boolean isFollow) {
                        resultCallback.onResult(isFollow);
                    }

                    @Override
                    public void onFailure() {
                        resultCallback.onSuccess();
                    }
                });
    }
}
