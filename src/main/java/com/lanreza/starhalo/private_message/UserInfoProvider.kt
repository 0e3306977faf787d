/*
 * Gives the messaging feature the current user's id, profile fields and login state, read from
 * UserManager on each call.
 */
package com.lanreza.starhalo.private_message

import com.ixnobex.feature.common.UserSessionInfo
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.lanreza.starhalo.account.UserManager

class UserInfoProvider : UserSessionInfo{

    override fun getUserInfo(): UserInfo {
        // A null uid maps to an empty string, here and in getUserId; nickname, avatar and verified
        // are read from userEntity unchanged.
        val uid = UserManager.getInstance().uid
        return UserInfo(uid ?: "", UserManager.getInstance().userEntity.nickname, UserManager.getInstance().userEntity.avatar, UserManager.getInstance().userEntity.verified)
    }

    override fun getUserId(): String {
        return UserManager.getInstance().uid ?: ""
    }

    override fun isLoggedIn(): Boolean  {
        return UserManager.getInstance().isLoggedIn()
    }
}
