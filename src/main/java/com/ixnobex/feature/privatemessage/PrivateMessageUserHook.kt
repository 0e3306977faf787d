/*
 * Relays user selection and clearing from the publish module into PrivateMessageCenter login and
 * logout, and clears shown notifications whenever it logs out.
 */
package com.ixnobex.feature.privatemessage

import com.ixnobex.feature.privatemessage.core.PrivateMessageCenter
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.publish.PublishUserCallback

class PrivateMessageUserHook:PublishUserCallback{
    override fun onUserSelected(userInfo: UserInfo) {
        // Switching to a different account drops the previous session first
        if(UserModel.isLoggedIn() && userInfo.uid != UserModel.getCurrentUid()){
            PrivateMessageCenter.getInstance().notifyLogout()
            NotificationPresenter.instance.clearAll()
        }
        // Runs for every selection, including the same uid again; the logout above only comes
        // first when the uid changes.
        PrivateMessageCenter.getInstance().notifyLogin(userInfo)
    }

    override fun onClear() {
        PrivateMessageCenter.getInstance().notifyLogout()
        NotificationPresenter.instance.clearAll()
    }
}
