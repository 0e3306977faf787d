/*
 * Drives Google sign-in for one button and passes the outcome to a LoginCallback. bind builds
 * sign-in options that ask for email and an ID token, creates the client and makes the button
 * start the sign-in activity with request code 99. The host must forward activity results to
 * onActivityResult, which ignores other codes and reads the signed-in account. It then either
 * hands the account to AccountPresenter through handleAccount or reports a failure and logs
 * permission_fail.
 */
package com.ixnobex.login.logic

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.login.R
import com.ixnobex.login.entity.LoginType
import org.json.JSONObject

class GooglePresenter : LoginPresenter {

    private lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * Only results carrying this code are handled in onActivityResult.
     */
    private val signInRequestCode = 99

    private lateinit var iResult: LoginCallback

    private val tag = "GooglePresenter"

    override fun bind(buttonLogin: View, fragment: Fragment, result: LoginCallback) {
        this.iResult = result
        // The ID token requested here is what handleAccount later sends to AccountPresenter.
        val googleSingOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(fragment.getString(R.string.google_id_token))
            .build()
        // bind needs the fragment attached to an activity, otherwise the !! throws.
        mGoogleSignInClient = fragment.activity?.let { GoogleSignIn.getClient(it, googleSingOptions) }!!
        buttonLogin.setOnClickListener {
            signIn(fragment)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == signInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in failed, and the catch below maps that
                // to a failure code.
                val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)
                if (account != null) {
                    Log.w(tag, "signInResult:success. name =${account.displayName};" +
                            " photo ulr =${account.photoUrl}")
                    handleAccount(account)
                    EventLogger.event("permission_succ")
                        .attr("item_type", "google").send()
                } else {
                    // A null account is reported with code -2, set apart from the -1 used for
                    // other errors.
                    iResult.onLoginFailed(-2, "google data error")
                    EventLogger.event("permission_fail")
                        .attr("reason", "google data error")
                        .attr("item_type", "google").send()
                }
            } catch (e: ApiException) {
                // Cancel and network errors pass the Play services status code through; any other
                // status reports -1.
                if (e.statusCode == CommonStatusCodes.CANCELED ||
                        e.statusCode == CommonStatusCodes.CANCELED) {
                    iResult.onLoginFailed(e.statusCode, "The sign in was cancelled")
                } else if (e.statusCode == CommonStatusCodes.NETWORK_ERROR) {
                    iResult.onLoginFailed(e.statusCode, "network error")
                } else {
                    iResult.onLoginFailed(-1, "google login error ${e.message}")
                }
                Log.w(tag, "signInResult:failed code=${e.statusCode}")
                EventLogger.event("permission_fail")
                    .attr("reason", "${e.message} ${e.statusCode}")
                    .attr("item_type", "google").send()
            }
        }
    }

    private fun handleAccount(account: GoogleSignInAccount) {
        val profileJson = JSONObject()
        profileJson.put("email", account.email)
        profileJson.put("displayName", account.displayName)
        profileJson.put("photoUrl", account.photoUrl)
        profileJson.put("id", account.id)
        // A missing id becomes an empty string, while idToken!! needs the token that bind asked
        // for.
        AccountPresenter.getInstance().login(
            LoginType.GOOGLE.identityType, account.id ?: "", account.idToken!!,
            profileJson.toString(), "", iResult)
    }

    /**
     * Launches the client's sign-in intent from the fragment, so the result returns to that
     * fragment with code 99.
     */
    fun signIn(fragment: Fragment) {
        val signInIntent = mGoogleSignInClient.signInIntent
        fragment.startActivityForResult(signInIntent, signInRequestCode)
    }
}
