/*
 * Wraps UserInfoService for nickname checks and profile and avatar updates. The service is created
 * lazily once, using the token the TokenSource returns at that time. Each call is enqueued with
 * the caller's Callback.
 */
package com.ixnobex.login.network

import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.network.manager.RetrofitBuilder
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.login.token.TokenSource
import retrofit2.Callback

object UserInfoApi {
    private val tag = "UserInfoRequest"
    private var service: UserInfoService? = null

    private fun getService(): UserInfoService {
        if (service == null) {
            val tokenSource = ServiceLocator.get(TokenSource::class.java)
            val builder = RetrofitBuilder(tokenSource.getToken())
            service = builder.create(UserInfoService::class.java)
        }
        return service!!
    }

    fun checkNickname(nickName: String, callback: Callback<BaseRequestEntity<Unit>>) {
        getService().checkNickname(nickName).enqueue(callback)
    }

    fun updateUserInfo(nickName: String, sexual: Int, callback: Callback<BaseRequestEntity<UserBasicInfo>>) {
        // sexual is sent as its decimal string (for example, 1 becomes "1") because the service
        // field is typed as String.
        getService().updateUserInfo(nickName, sexual.toString()).enqueue(callback)
    }

    /**
     * fileBase64 is posted unchanged as the base64file form field, so it must already be Base64
     * text.
     */
    fun updateAvatar(fileBase64: String, callback: Callback<BaseRequestEntity<UserBasicInfo>>) {
        getService().updateAvatar(fileBase64).enqueue(callback)
    }
}
