/*
 * Builds the notification for someone liking the user's comment. The title names the liker from
 * the parsed extra user info, and the notice is shown only when logged in and the shared like
 * switch is on.
 */
package com.lanreza.starhalo.notification;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.utils.SpUtils;

public class CommentLikeNotice extends StarHaloMessage {
    @Override
    public String getTitle() {
        if(getUserInfo() != null){
            return getUserInfo().getNickname()
                    + " "
                    + StarHaloApplication.getInstance().getString(R.string.like_comment);
        }
        return super.getTitle();
    }

    @Override
    public boolean isNotificationOpened() {
        // Logged-out users get no like notifications, whatever the stored switch says.
        if(!UserManager.getInstance().isLoggedIn()){
            return false;
        }
        return SpUtils.getBoolean("switch_like",true);
    }
}
