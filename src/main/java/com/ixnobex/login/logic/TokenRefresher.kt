/*
 * Synchronously exchanges the stored refresh token for new tokens, saves them through
 * AccountPresenter and tells the caller whether the session has expired.
 */
package com.ixnobex.login.logic

import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.login.entity.TokenEntity
import com.ixnobex.login.network.AccountApi
import retrofit2.Response
import java.io.IOException

object TokenRefresher {

    data class RefreshResult(
        val isExpired: Boolean = false,
        val accessToken: String? = null,
        val refreshToken: String? = null
    )

    /**
     * 同步执行 refresh_token 刷新。
     */
    @JvmStatic
    @Throws(IOException::class)
    fun refresh(): RefreshResult {
        /**
         * With no account store, the default result comes back: not expired, with both tokens
         * null.
         */
        val accountStore = AccountPresenter.getInstance().accountStore ?: return RefreshResult()
        val refreshToken = accountStore.getRefreshToken()
        if (refreshToken.isNotEmpty()) {
            val call = AccountApi.refreshToken(refreshToken)
            // execute() blocks the calling thread, and network errors reach the caller as
            // IOException.
            val response: Response<BaseRequestEntity<TokenEntity>>? = call.execute()
            // A missing body also yields the default result, so it is not treated as expired.
            val body = response?.body() ?: return RefreshResult()
            if (body.isSuccess) {
                AccountPresenter.getInstance().saveToken(body.data)
                return RefreshResult(
                    isExpired = false,
                    accessToken = body.data?.access_token,
                    refreshToken = body.data?.refresh_token
                )
            }
        }
        /**
         * Reached for an empty refresh token or for a body whose isSuccess is false.
         */
        return RefreshResult(isExpired = true)
    }
}
