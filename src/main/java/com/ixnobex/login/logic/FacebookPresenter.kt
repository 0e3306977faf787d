/*
 * Drives Facebook login for one LoginButton and passes the outcome to a LoginCallback. bind stores
 * the callback, creates the CallbackManager and registers a FacebookCallback; the host must then
 * forward activity results through onActivityResult, or that callback never fires. On success the
 * current Profile is read, and if it is not ready yet, retryRunnable polls for it. Once a profile
 * is found, handleSuccess logs permission_succ and hands the id, access token and a JSON profile
 * to AccountPresenter. Cancel, error and a poll that runs out each report code -1 and log
 * permission_fail.
 */
package com.ixnobex.login.logic

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.login.entity.LoginType
import org.json.JSONObject

class FacebookPresenter : LoginPresenter {
    /**
     * Also the key under which retry polls are posted to and removed from ExecutorHolder.
     */
    val tag = "FaceBookPresenter"

    private lateinit var iResult: LoginCallback
    /**
     * Kept so the delayed poll can reach the result that onSuccess received.
     */
    private var loginResult: LoginResult? = null
    private lateinit var callbackManager: CallbackManager

    override fun bind(buttonLogin: View, fragment: Fragment, result: LoginCallback) {
        this.iResult = result
        // The view must be a Facebook LoginButton; any other View makes this cast throw.
        val facebookLogin = buttonLogin as LoginButton
        callbackManager = CallbackManager.Factory.create()
        facebookLogin.setFragment(fragment)
        // The profile may arrive after the login result, so it is polled a few times
        retryRunnable = object : Runnable {
            override fun run() {
                ExecutorHolder.removeCallbacks(tag)
                // Trace: onSuccess resets retryCount to 0; runs at counts 0 to 4 each re-post if
                // no profile has appeared yet, and the sixth run, at count 5, reports failure
                // instead.
                if (retryCount < maxRetries) {
                    val profile = Profile.getCurrentProfile()
                    if (profile != null) {
                        // The !! relies on onSuccess having stored loginResult before it posted
                        // this runnable.
                        handleSuccess(loginResult!!, profile)
                    } else {
                        ExecutorHolder.postDelayed(tag, retryRunnable, 1000)
                    }
                    retryCount++
                } else {
                    iResult.onLoginFailed(-1, "facebook data error")
                    EventLogger.event("permission_fail")
                        .attr("reason", "facebook data error")
                        .attr("item_type", "facebook").send()
                }
            }
        }
        facebookLogin.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Log.d(tag, "facebook:onSuccess:$loginResult")
                    this@FacebookPresenter.loginResult = loginResult
                    val profile = Profile.getCurrentProfile()
                    if (profile != null) {
                        handleSuccess(loginResult, profile)
                    } else {
                        // Reset so each new login result gets the full number of polls.
                        retryCount = 0
                        ExecutorHolder.postDelayed(tag, retryRunnable, 1000)
                    }
                }

                override fun onCancel() {
                    Log.d(tag, "facebook:onCancel")
                    result.onLoginFailed(-1, "facebook cancel")
                    EventLogger.event("permission_fail")
                        .attr("reason", "facebook cancel")
                        .attr("item_type", "facebook").send()
                }

                override fun onError(exception: FacebookException) {
                    Log.d(tag, "facebook:onError", exception)
                    val msg = "facebook login error " + exception.message
                    result.onLoginFailed(-1, msg)
                    EventLogger.event("permission_fail")
                        .attr("reason", msg)
                        .attr("item_type", "facebook").send()
                }
            })
    }

    /**
     * Detaches the callback and drops polls queued under tag; it reads callbackManager, so call it
     * only after bind.
     */
    fun unbind(buttonFacebookLogin: LoginButton) {
        if (callbackManager != null) {
            buttonFacebookLogin.unregisterCallback(callbackManager)
            ExecutorHolder.removeCallbacks(tag)
        }
    }

    /**
     * maxRetries caps how many runs may still look for a profile before failure is reported.
     */
    private var retryCount = 0
    private val maxRetries = 5
    private var retryRunnable: Runnable? = null

    private fun handleSuccess(loginResult: LoginResult, profile: Profile) {
        EventLogger.event("permission_succ")
            .attr("item_type", "facebook").send()
        val profileJson = JSONObject()
        profileJson.put("name", profile.name)
        profileJson.put("lastName", profile.lastName)
        profileJson.put("middleName", profile.middleName)
        profileJson.put("firstName", profile.firstName)
        profileJson.put("linkUri", profile.linkUri)
        // The picture URI is requested at 500 by 500.
        profileJson.put("profilePictureUri", profile.getProfilePictureUri(500, 500).toString())
        profileJson.put("id", profile.id)
        // The empty string fills the fifth argument of login, and iResult is passed along as the
        // callback.
        AccountPresenter.getInstance().login(LoginType.FACEBOOK.identityType, profile.id,
            loginResult.accessToken.token, profileJson.toString(), "", iResult)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
