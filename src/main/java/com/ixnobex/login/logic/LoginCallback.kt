package com.ixnobex.login.logic

import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.login.entity.LoginEntity

/**
 * Login outcome callbacks. Failure codes may be null or specific to the provider.
 */
interface LoginCallback {
    fun onCancel()
    fun onFinish()
    fun onFailure(what: Int?, msg: String?)
    fun onUserInfo(user: UserBasicInfo)
    fun onSuccess(entity: LoginEntity)
}
