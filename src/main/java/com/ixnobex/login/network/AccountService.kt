/*
 * Declares the account endpoints that Retrofit turns into HTTP calls. Each method is a
 * form-encoded POST, and each @Field name becomes a form key. Each method returns a Call whose
 * body is wrapped in BaseRequestEntity. AccountApi builds the instance through RetrofitBuilder and
 * enqueues these calls.
 */
package com.ixnobex.login.network

import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.login.entity.BindEntity
import com.ixnobex.login.entity.LoginEntity
import com.ixnobex.login.entity.PreLoginEntity
import com.ixnobex.login.entity.TokenEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AccountService {

    /**
     * 登录/注册
     */
    @POST("/api/user/login/submit")
    @FormUrlEncoded
    fun login(
        @Field("identity_type") identity_type: String,
        @Field("identifier") identifier: String,
        @Field("credential") credential: String,
        @Field("info_json") info_json: String?,
        @Field("login_method") login_method: String?,
        @Field("debug") debug: String
    ): Call<BaseRequestEntity<LoginEntity>>

    /**
     * 设备Token刷新
     */
    @POST("/api/user/token/refresh")
    @FormUrlEncoded
    fun refreshToken(
        @Field("refresh_token") refresh_token: String
    ): Call<BaseRequestEntity<TokenEntity>>

    /**
     * 登出
     */
    @POST("/api/user/setter/signout")
    @FormUrlEncoded
    fun signOut(
        @Field("debug") debug: String
    ): Call<BaseRequestEntity<Void>>

    /**
     * 发送Sms验证码
     */
    @POST("/api/user/sms/send_code")
    @FormUrlEncoded
    fun sendSmsCode(
        @Field("phone") phone: String,
        @Field("length") length: Int,
        @Field("sms_hash") sms_hash: String
    ): Call<BaseRequestEntity<Void>>

    /**
     * 绑定账号
     */
    @POST("/api/user/login/bind")
    @FormUrlEncoded
    fun bindAccount(
        @Field("identity_type") identity_type: String,
        @Field("identifier") identifier: String,
        @Field("credential") credential: String,
        @Field("info_json") info_json: String?,
        @Field("token") token: String?
    ): Call<BaseRequestEntity<BindEntity>>

    /**
     * 绑定前检查
     */
    @POST("/api/user/login/pre_bind")
    @FormUrlEncoded
    fun preBind(
        @Field("identity_type") identity_type: String,
        @Field("identifier") identifier: String,
        @Field("token") token: String?
    ): Call<BaseRequestEntity<Void>>

    /**
     * Pre-login check. Like signOut, it sends only the debug field, and it returns a
     * PreLoginEntity body.
     */
    @POST("/api/user/login/pre_login")
    @FormUrlEncoded
    fun preLogin(
        @Field("debug") debug: String
    ): Call<BaseRequestEntity<PreLoginEntity>>
}
