/*
 * Adapts the login module to the host's UserService. User and session queries read the
 * AccountPresenter's account store, the login entry points run LoginLauncher.preLoginAndShow with
 * the skip option on, and logout goes straight to the presenter. Every store-based query falls
 * back to false or null when the store is absent.
 */
package com.ixnobex.login.impl

import android.content.Context
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.host.entity.UserEntity
import com.ixnobex.login.data.LoginDataManager
import com.ixnobex.login.logic.AccountPresenter

/**
 * 登录/账号模块对宿主用户服务的实现。
 * 功能：提供登录态、用户信息查询与登录/登出能力。
 *
 * 特殊逻辑说明：始终委托给 AccountPresenter 的单例会话。
 */
public class LoginHostAdapter : UserService {
    /**
     * 功能：获取当前会话管理器实例。
     *
     * 特殊逻辑说明：会话可能为空，调用方需要判空处理。
     */
    private fun getSession(): LoginDataManager? {
        return AccountPresenter.getInstance().accountStore
    }

    /**
     * 功能：判断是否已登录。
     */
    override fun isLoggedIn(): Boolean {
        // The elvis fallback turns a missing store into false rather than null.
        return getSession()?.isLoggedIn()?:false
    }

    /**
     * 功能：获取当前用户实体。
     */
    override fun getUser(): UserEntity? {
        return getSession()?.getUserEntity()
    }

    /**
     * 功能：获取用户基础信息对象。
     */
    override fun getUserBasicInfo(): UserBasicInfo? {
        return getSession()?.getUserBasicInfo()
    }

    /**
     * 功能：获取当前用户Id字符串。
     */
    override fun getUserId(): String? {
        // Derived from the basic info, so it is null whenever the store or its basic info is null.
        return getUserBasicInfo()?.uid
    }

    /**
     * 功能：判断登录模块是否初始化。
     *
     * 特殊逻辑说明：当前以“已登录”作为初始化信号。
     */
    override fun isInitialized(): Boolean {
        // Goes through LoginLauncher.isLoggedIn, not getSession(): a PHONE login counts directly,
        // and any other type needs the store to report a bound phone.
        return LoginLauncher.isLoggedIn()
    }

    /**
     * 功能：触发登录入口（无回调版）。
     *
     * 特殊逻辑说明：复用登录启动器的 preLogin+展示流程。
     */
    override fun init(context: Context?, referer: String?) {
        LoginLauncher.preLoginAndShow(context, true, referer, null)
    }

    /**
     * 功能：触发登录入口（带回调版）。
     *
     * 特殊逻辑说明：回调会透传给 LoginFragment；预登录失败时回调异常。
     */
    override fun login(context: Context?, referer: String?, callback: UserService.LoginCallback?) {
        // A null callback is allowed; the launcher then just skips the failure report.
        LoginLauncher.preLoginAndShow(context, true, referer, callback)
    }

    /**
     * 功能：执行登出。
     */
    override fun logout() {
        // Same effect as LoginLauncher.logout, which also calls the presenter's logout.
        AccountPresenter.getInstance().logout()
    }

}
