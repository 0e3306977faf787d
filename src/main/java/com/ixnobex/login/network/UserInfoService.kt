/*
 * Declares the user-profile endpoints as form-encoded POSTs that return Calls wrapped in
 * BaseRequestEntity. They cover a nickname check that returns no payload, plus info and avatar
 * updates that return the updated UserBasicInfo.
 */
package com.ixnobex.login.network

import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.library.base.entity.BaseRequestEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The update methods accept null fields, which Retrofit omits from the body, but UserInfoApi
 * always passes non-null values.
 */
interface UserInfoService {

    /**
     * 昵称检查
     */
    @POST("/api/user/setter/chk_name")
    @FormUrlEncoded
    fun checkNickname(
        @Field("nickname") nickname: String
    ): Call<BaseRequestEntity<Unit>>

    /**
     * 更新用户信息
     */
    @POST("/api/user/setter/update_user_info")
    @FormUrlEncoded
    fun updateUserInfo(
        @Field("nickname") nickname: String?,
        @Field("sexual") sexual: String?
    ): Call<BaseRequestEntity<UserBasicInfo>>

    /**
     * 更新用户头像
     */
    @POST("/api/user/setter/update_avatar")
    @FormUrlEncoded
    fun updateAvatar(
        @Field("base64file") base64file: String?
    ): Call<BaseRequestEntity<UserBasicInfo>>
}
