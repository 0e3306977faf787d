/*
 * Builds the notification for a like on the user's post. Its title and gating mirror
 * CommentLikeNotice, including the shared switch_like preference.
 */
package com.lanreza.starhalo.notification;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.utils.SpUtils;

public class PostLikeNotice extends StarHaloMessage {
    @Override
    public String getTitle() {
        if(getUserInfo() != null){
            // For example, nickname N gives "N " followed by the localized like_post text.
            return getUserInfo().getNickname() + " " + StarHaloApplication.getInstance().getString(R.string.like_post);
        }
        return super.getTitle();
    }

    @Override
    public boolean isNotificationOpened() {
        // A logged-out session suppresses the notice before the preference is read.
        if(!UserManager.getInstance().isLoggedIn()){
            return false;
        }
        return SpUtils.getBoolean("switch_like",true);
    }
}
