/*
 * Opens login screens and answers login-state questions from the AccountPresenter's account store.
 * preLoginAndShow shows a loading dialog when the context is a live FragmentActivity and asks the
 * presenter for pre-login data. It then dismisses the dialog and either opens LoginFragment with
 * that data or reports the failure through the callback and a toast. A missing store reads as
 * NOT_LOGIN and as an unbound phone.
 */
package com.ixnobex.login.impl

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.publish.ui.dialog.DialogFactory
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.login.LoginCompat
import com.ixnobex.login.entity.LoginType
import com.ixnobex.login.entity.PreLoginEntity
import com.ixnobex.login.logic.AccountPresenter
import com.ixnobex.login.logic.ResultCallback
import com.ixnobex.login.ui.BindPhoneFragment
import com.ixnobex.login.ui.LoginFragment

object LoginLauncher {

    @JvmStatic
    fun isContextAlive(context: Context?): Boolean {
        return isActivityAlive(context)
    }

    @JvmStatic
    fun preLoginAndShow(context: Context?, showSkip: Boolean, referer: String?, callback: UserService.LoginCallback?) {
        // Declared outside the callback so both outcomes can dismiss it. It stays null for
        // non-activity or destroyed contexts, making the later dismiss a no-op.
        var loadingDialog: Dialog? = null
        if (isActivityAlive(context)) {
            loadingDialog = context?.let { DialogFactory().create(it, null) }
            loadingDialog?.show()
        }

        AccountPresenter.getInstance().preLogin(object : ResultCallback<PreLoginEntity> {
            override fun onSuccess(code: Int?, entity: PreLoginEntity?) {
                if (isContextAlive(context)) {
                    loadingDialog?.let {
                        if (it.isShowing) it.dismiss()
                    }
                }
                // A success with a null entity opens nothing and never notifies the callback. On
                // success the callback is only handed to the fragment, not invoked here.
                if (entity != null) {
                    val loginFragment = LoginFragment.newInstance(entity, showSkip, referer)
                    loginFragment.setLoginListener(callback)
                    if (context != null) {
                        LoginCompat.openPublishPageWithFlag(context, loginFragment, referer, false)
                    }
                }
            }

            override fun onError(code: Int?, message: String?) {
                if (isContextAlive(context)) {
                    loadingDialog?.let {
                        if (it.isShowing) it.dismiss()
                    }
                }
                // The failure is reported even when the context is gone, and a null message shows
                // no toast.
                callback?.onFailure(Exception("prelogin failed, code: $code"))
                if (message != null) {
                    ToastUtils.showShortAsync(message)
                }
            }
        })
    }

    @JvmStatic
    private fun isActivityAlive(context: Context?): Boolean {
        // Only a FragmentActivity whose lifecycle is not DESTROYED counts; an application context
        // or any other Context yields false.
        val isAlive = (context is FragmentActivity && context.lifecycle.currentState != Lifecycle.State.DESTROYED)
        return isAlive
    }

    /**
     * 直接显示登录页面
     */
    @JvmStatic
    fun showLoginPage(context: Context?, referer: String?) {
        context?.let {
            // Opens BindPhoneFragment with false as its first argument, through openPublishPage
            // rather than the flagged variant; a null context does nothing.
            val registerVerify = BindPhoneFragment.newInstance(false, referer ?: "")
            LoginCompat.openPublishPage(it, registerVerify, null)
        }
    }

    /**
     * 显示 LoginFragment 页面
     */
    @JvmStatic
    fun showSecurityPage(context: Context?, referer: String?) {
        context?.let {
            // Opens the phone variant of LoginFragment; unlike preLoginAndShow, it fetches no
            // pre-login data and shows no loading dialog.
            LoginCompat.openPublishPageWithFlag(it, LoginFragment.newPhoneInstance(referer), referer, false)
        }
    }

    @JvmStatic
    fun logout() {
        AccountPresenter.getInstance().logout()
    }

    @JvmStatic
    fun getLoginType(): LoginType {
        return AccountPresenter.getInstance().accountStore?.getLoginType() ?: LoginType.NOT_LOGIN
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        // Example: PHONE returns true at once, while GUEST, FACEBOOK or GOOGLE return true only
        // when the store reports a bound phone. A missing store gives NOT_LOGIN and then false.
        val result = when(getLoginType()) {
            LoginType.PHONE -> true
            else -> isSessionValid()
        }
        return result
    }

    /**
     * 判断当前账号是否已绑定手机号
     */
    @JvmStatic
    fun isSessionValid(): Boolean {
        // False when the account store is absent.
        val result = AccountPresenter.getInstance().accountStore?.isPhoneBound()?:false
        return result
    }
}
