/*
 * Implements LoginApi as a thin facade. Configuration, listeners, user info and the uid lookup go
 * to the AccountPresenter singleton, while login type, login state, screen launches and logout go
 * through LoginLauncher. setDebugMode only flips LoginCompat.enabled. requireLogin is the one
 * method with its own branching, picking a screen from the current login type.
 */
package com.ixnobex.login.impl

import android.content.Context
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.login.LoginCompat
import com.ixnobex.login.api.LoginApi
import com.ixnobex.login.api.LoginConfig
import com.ixnobex.login.entity.LoginType
import com.ixnobex.login.logic.AccountPresenter

class LoginApiImpl : LoginApi {

    override fun setDebugMode(debug: Boolean) {
        LoginCompat.enabled = debug
    }

    override fun setLoginConfig(loginConfig: LoginConfig) {
        AccountPresenter.getInstance().initLoginConfig(loginConfig)
    }

    override fun addLoginListener(callback: LoginApi.LoginCallback) {
        AccountPresenter.getInstance().addCallback(callback)
    }

    override fun removeLoginListener(callback: LoginApi.LoginCallback) {
        AccountPresenter.getInstance().removeCallback(callback)
    }

    override fun getLoginType(): LoginType {
        return LoginLauncher.getLoginType()
    }

    override fun showLogin(context: Context?, referer: String?) {
        LoginLauncher.showLoginPage(context, referer)
    }

    override fun preLogin(context: Context?, showSkip: Boolean, referer: String?) {
        LoginLauncher.preLoginAndShow(context, showSkip, referer, null)
    }

    override fun setUserInfo(userInfo: UserBasicInfo) {
        AccountPresenter.getInstance().updateUserInfo(userInfo)
    }

    override fun logout() {
        LoginLauncher.logout()
    }

    override fun requireLogin(context: Context?, referer: String?) {
        // Example: a GOOGLE account whose store reports no bound phone gets the phone-binding
        // page, and with a bound phone nothing opens. NOT_LOGIN opens the phone login page, and
        // PHONE or any other type does nothing.
        when(getLoginType()) {
            LoginType.GUEST,
            LoginType.FACEBOOK,
            LoginType.GOOGLE -> {
                if(LoginLauncher.isSessionValid().not()) {
                    LoginLauncher.showLoginPage(context, referer)
                }
            }
            LoginType.NOT_LOGIN -> LoginLauncher.showSecurityPage(context, referer)
            LoginType.PHONE -> {}
            else -> {}
        }
    }

    override fun isLoggedIn(): Boolean {
        return LoginLauncher.isLoggedIn()
    }

    override fun getUid(): String? {
        // Null when the account store is absent; otherwise the stored access token is what callers
        // receive as the uid.
        return AccountPresenter.getInstance().accountStore?.getAccessToken()
    }
}
