/*
 * Declares the login module's public contract. It covers debug and configuration setup, listener
 * registration, opening login screens, pushing user info, logout, and queries for login type,
 * login state and uid. Registered LoginCallback instances are told about login success, user info
 * updates and logout.
 */
package com.ixnobex.login.api

import android.content.Context
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.login.entity.LoginType

public interface LoginApi {

    public fun setDebugMode(debug: Boolean)

    public fun setLoginConfig(loginConfig: LoginConfig)

    public fun addLoginListener(callback: LoginCallback)

    public fun removeLoginListener(callback: LoginCallback)

    public fun getLoginType(): LoginType

    public fun showLogin(context: Context?, referer: String?)

    public fun preLogin(context: Context?, showSkip: Boolean, referer: String?)

    public fun setUserInfo(userInfo: UserBasicInfo)

    public fun logout()

    public fun requireLogin(context: Context?, referer: String?)

    public fun isLoggedIn(): Boolean

    /**
     * LoginApiImpl returns the account store's access token here, not a separate uid field.
     */
    public fun getUid(): String?

    public interface LoginCallback {
        public fun onLoginSuccess(userInfo: UserBasicInfo)
        public fun onUserInfoUpdated(userInfo: UserBasicInfo)
        public fun onLogout()
    }
}
