/*
 * Wraps AccountService so callers only pass arguments and a Retrofit Callback. Each method gets
 * the service, builds the Call and enqueues it. refreshToken is the one exception: it hands back
 * the Call without starting it. The service is built on first use from RetrofitBuilder, using the
 * token that the TokenSource from ServiceLocator returns at that moment. The same instance is then
 * reused for every later request from this object.
 */
package com.ixnobex.login.network

import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.network.manager.RetrofitBuilder
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.login.entity.BindEntity
import com.ixnobex.login.entity.LoginEntity
import com.ixnobex.login.entity.PreLoginEntity
import com.ixnobex.login.entity.TokenEntity
import com.ixnobex.login.token.TokenSource
import retrofit2.Call
import retrofit2.Callback

object AccountApi {
    val tag = "AccountRequest"
    private var service: AccountService? = null

    /**
     * Builds the service on the first call only; later calls return the cached instance.
     */
    private fun getService(): AccountService {
        if (service == null) {
            val tokenSource = ServiceLocator.get(TokenSource::class.java)
            val builder = RetrofitBuilder(tokenSource.getToken())
            service = builder.create(AccountService::class.java)
        }
        return service!!
    }

    fun login(
        identity_type: String,
        identifier: String,
        credential: String,
        info_json: String?,
        login_method: String?,
        callback: Callback<BaseRequestEntity<LoginEntity>>
    ) {
        // The debug form field is sent as an empty string here, and signOut and preLogin do the
        // same.
        getService().login(identity_type, identifier, credential, info_json, login_method, "").enqueue(callback)
    }

    fun signOut(callback: Callback<BaseRequestEntity<Void>>) {
        getService().signOut("").enqueue(callback)
    }

    /**
     * Callback comes before smsHash in this signature, while the service takes phone, length and
     * smsHash in that order.
     */
    fun sendSmsCode(phone: String, length: Int, callback: Callback<BaseRequestEntity<Void>>, smsHash: String) {
        getService().sendSmsCode(phone, length, smsHash).enqueue(callback)
    }

    fun bindAccount(
        identity_type: String,
        identifier: String,
        credential: String,
        info_json: String?,
        token: String?,
        callback: Callback<BaseRequestEntity<BindEntity>>
    ) {
        getService().bindAccount(identity_type, identifier, credential, info_json, token).enqueue(callback)
    }

    fun preBind(identity_type: String, identifier: String, token: String?, callback: Callback<BaseRequestEntity<Void>>) {
        getService().preBind(identity_type, identifier, token).enqueue(callback)
    }

    fun preLogin(callback: Callback<BaseRequestEntity<PreLoginEntity>>) {
        getService().preLogin("").enqueue(callback)
    }

    /**
     * Returns the Call without enqueuing it, so the caller decides whether to execute it
     * synchronously or enqueue it.
     */
    fun refreshToken(refresh_token: String): Call<BaseRequestEntity<TokenEntity>> {
        return getService().refreshToken(refresh_token)
    }
}
