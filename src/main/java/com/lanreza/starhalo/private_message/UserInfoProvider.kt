package com.lanreza.starhalo.private_message

import com.ixnobex.feature.common.UserSessionInfo
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.lanreza.starhalo.account.AccountManager

class UserInfoProvider : UserSessionInfo{

    override fun getUserInfo(): UserInfo {
        val uid = AccountManager.getInstance().uid
        // A null uid becomes an empty string. The other fields come from the current account user.
        return UserInfo(uid ?: "", AccountManager.getInstance().user.nickname, AccountManager.getInstance().user.avatar, AccountManager.getInstance().user.verified)
    }

    override fun getUserId(): String {
        return ""
    }

    override fun isLoggedIn(): Boolean  {
        return AccountManager.getInstance().isLoggedIn()
    }
}
