/*
 * Builds the notification for a new follower. Its title uses the follower's nickname, and it is
 * gated by login and its own follow switch.
 */
package com.lanreza.starhalo.notification;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.utils.SpUtils;

public class FollowNotice extends StarHaloMessage {
    @Override
    public String getTitle() {
        if(getUserInfo() != null) {
            return getUserInfo().getNickname() + " " + StarHaloApplication.getInstance().getString(R.string.following_you);
        }
        // This fallback is used when the extra had no user info or parseExtra has not run yet.
        return super.getTitle();
    }



    @Override
    public boolean isNotificationOpened() {
        if(!UserManager.getInstance().isLoggedIn()){
            return false;
        }
        return SpUtils.getBoolean("switch_follow",true);
    }
}
