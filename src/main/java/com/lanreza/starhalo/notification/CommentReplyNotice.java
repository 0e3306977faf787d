/*
 * Builds the notification for a reply to the user's comment. Its title starts with the replier's
 * nickname, and it shares the comment switch with PostCommentNotice.
 */
package com.lanreza.starhalo.notification;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.utils.SpUtils;

public class CommentReplyNotice extends StarHaloMessage {
    @Override
    public String getTitle() {
        if(getUserInfo() != null) {
            return getUserInfo().getNickname() + " " + StarHaloApplication.getInstance().getString(R.string.replied_to_your_comment);
        }
        return super.getTitle();
    }



    @Override
    public boolean isNotificationOpened() {
        if(!UserManager.getInstance().isLoggedIn()){
            return false;
        }
        // The switch counts as on when the user has never set it.
        return SpUtils.getBoolean("switch_comment",true);
    }
}
