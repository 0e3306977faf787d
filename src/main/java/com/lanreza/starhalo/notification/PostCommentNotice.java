/*
 * Builds the notification for a comment on the user's post. Its title is the nickname plus
 * localized text, and it is gated by login and the same comment switch that replies use.
 */
package com.lanreza.starhalo.notification;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.utils.SpUtils;

public class PostCommentNotice extends StarHaloMessage {
    @Override
    public String getTitle() {
        if(getUserInfo() != null) {
            return getUserInfo().getNickname() + " " + StarHaloApplication.getInstance().getString(R.string.commented_on_your_post);
        }
        return super.getTitle();
    }

    @Override
    public boolean isNotificationOpened() {
        if(!UserManager.getInstance().isLoggedIn()){
            return false;
        }
        // Turning off switch_comment mutes both post comments and comment replies.
        return SpUtils.getBoolean("switch_comment",true);
    }
}
