/*
 * Pairs a view contract that shows user info, avatar and bind state and receives nickname and
 * update results with a presenter contract that saves a profile or submits a nickname.
 */
package com.ixnobex.login.logic

import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.library.base.view.ContextView

interface LoginContract {

    /**
     * Only showUserInfo and the three nickname and update callbacks must be implemented; the other
     * three default to doing nothing.
     */
    interface View2 : ContextView {

        fun showUserInfo(user: UserBasicInfo)

        fun showAvatar(uuid: String) {}

        fun showBindState(identifier: String?, bound: Boolean, type: String) {}

        fun hideLoading() {}

        fun onNicknameChecked(nickname: String, valid: Boolean, errorMsg: String?)

        fun onNicknameCheckFailed()

        fun onUpdateFailed(errorMsg: String?)
    }

    interface Presenter {
        fun saveProfile(nick: String, gender: Int)

        fun submitNickname(nick: String)
    }
}
