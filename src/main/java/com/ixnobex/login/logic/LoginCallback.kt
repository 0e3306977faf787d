/*
 * Receives a login outcome: success, link-account, edit-profile or bind-phone requests, or
 * failure.
 */
package com.ixnobex.login.logic

import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.login.entity.LoginEntity

interface LoginCallback {
    fun onLoginSuccess(entity: LoginEntity)
    fun onNeedLinkAccount(info: UserBasicInfo?)
    fun onNeedEditProfile()
    fun onNeedBindPhone()
    fun onLoginFailed(code: Int?, message: String?)
}
