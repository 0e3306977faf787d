/*
 * Watches logged-in POST calls and reacts to token errors that the server reports in a response
 * body. intercept rewrites each such form body with the current access token, sends it, and reads
 * a successful plain body as a string. A body of code::token_invalid triggers at most one refresh
 * per second across threads, followed by either a retry with the token or a logout;
 * code::need_login logs out directly. The companion state is shared by every instance and guarded
 * by lock. jumpToLogin allows one logout per five seconds and shows login again only while the app
 * is in the foreground.
 */
package com.ixnobex.login.logic

import android.app.ActivityManager
import android.content.Context
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.library.base.BaseContext
import com.ixnobex.login.data.LoginDataManager
import com.ixnobex.login.impl.LoginLauncher
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class TokenInspectInterceptor : Interceptor {
    private val tag = "TokenInspectInterceptor"

    companion object {
        private val lock = Object()
        private var cachedResult: TokenRefresher.RefreshResult? = null
        private var lastRefreshTime: Long = 0L
        private var lastLoginJump: Long = 0L

        private fun save(result: TokenRefresher.RefreshResult) {
            synchronized(lock) {
                cachedResult = result
                lastRefreshTime = System.currentTimeMillis()
            }
        }

        /**
         * True when the last save happened within 1000 ms; while lastRefreshTime is still 0 it is
         * false, so the first refresh always runs.
         */
        private fun isFresh(): Boolean {
            return System.currentTimeMillis() - lastRefreshTime <= 1000 // 1s
        }
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        var originRequest = chain.request()

        // Only logged-in POST requests whose body is not gzip-encoded are inspected; everything
        // else is sent unchanged at the end.
        if (isLoggedIn() && "POST" == originRequest.method()
                        && "gzip" != originRequest.header("Content-Encoding")) {
            // Calls to the token refresh path skip rewriting and inspection and are sent
            // unchanged.
            if (!originRequest.url().toString().contains("/api/user/token/refresh")) {
                var response = chain.proceed(getTokenRequest(originRequest))
                if (response.isSuccessful && "gzip" != response.header("Content-Encoding")) {
                    // The body is consumed here to read the server code, so it is rebuilt below
                    val code = response.body()?.string()
                    // The whole body must equal one of these strings; any other body falls through
                    // and is only rebuilt.
                    when (code) {
                        "code::token_invalid" -> {
                            synchronized(lock) {
                                Logger.logError(tag, "get a lock")
                                // Example: two requests fail together; the first refreshes and
                                // saves at T, and the second gets the lock at T+200 ms, finds the
                                // result fresh and reuses cachedResult.
                                if (!isFresh()) {
                                    Logger.logError(tag, "update token start")
                                    val result = TokenRefresher.refresh()
                                    Logger.logError(tag, "update token end")
                                    save(result)
                                }
                            }
                            var result = cachedResult
                            // A missing or expired refresh result leads to logout, and the rebuilt
                            // original response is still returned.
                            if (result == null || result.isExpired) {
                                Logger.logError(tag, "expired go to login")
                                jumpToLogin()
                            } else {
                                Logger.logError(tag, "token is not expired")
                                // The retry re-reads the access token through getTokenRequest, and
                                // its response is returned as is.
                                return chain.proceed(getTokenRequest(originRequest))
                            }
                        }
                        "code::need_login" -> {
                            Logger.logError(tag, "direct go to login")
                            jumpToLogin()
                        }
                    }
                    val responseBody = ResponseBody.create(response.body()!!.contentType(), code)
                    response = response.newBuilder().body(responseBody).build()
                }
                return response
            }
        }
        return chain.proceed(originRequest)
    }

    private fun jumpToLogin() {
        synchronized(lock) {
            // Calls within 5000 ms of the last accepted one return early: with jumps at T and
            // T+3000 only the first logs out, and one at T+6000 does again.
            if (System.currentTimeMillis() - lastLoginJump < 5 * 1000) { // 5s
                return
            }
            lastLoginJump = System.currentTimeMillis()
        }
        LoginLauncher.logout()
        if (isAppInForeground()) {
            LoginLauncher.preLoginAndShow(BaseContext.getAppContext(), false, "TokenInspect", null)
        }
    }

    /**
     * Example: a form body a=1&token=old&b=2 becomes a=1&b=2&token=<current access token>;
     * non-form bodies, and calls made while logged out, keep the request unchanged.
     */
    private fun getTokenRequest(originRequest: Request): Request {
        var request = originRequest
        if (isLoggedIn() && originRequest.body() is FormBody) {
            val formBody = originRequest.body() as FormBody
            val formBuilder = FormBody.Builder(formBody.contentType()?.charset())
            for (index in 0 until formBody.size()) {
                if ("token" != formBody.name(index)) {
                    formBuilder.add(formBody.name(index), formBody.value(index))
                }
            }
            val store = AccountPresenter.getInstance().accountStore
            formBuilder.add("token", store?.getAccessToken())
            val tokenBody = formBuilder.build()
            request = originRequest.newBuilder().method(originRequest.method(), tokenBody).build()
        }
        return request
    }

    private fun isLoggedIn(): Boolean {
        val dataManager: LoginDataManager? = AccountPresenter.getInstance().accountStore
        return dataManager != null && dataManager.isLoggedIn()
    }

    /**
     * True only if a running process named like the package has foreground importance; a missing
     * manager or process list gives false.
     */
    private fun isAppInForeground(): Boolean {
        val activityManager: ActivityManager? =
                BaseContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val appProcesses: List<ActivityManager.RunningAppProcessInfo> = activityManager
                ?.runningAppProcesses ?: return false
        val packageName: String = BaseContext.getAppContext().getPackageName()

        for (appProcess in appProcesses) {
            if (appProcess.processName == packageName
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }

        return false
    }
}
