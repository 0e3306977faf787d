package com.ixnobex.login.entity

import com.ixnobex.feature.base.host.entity.UserBasicInfo

/**
 * Login response data. guest_info comes with the link-account status instead of user_info.
 */
data class LoginEntity(
    val user_info: UserBasicInfo?,
    val guest_info: UserBasicInfo?,
    val token: TokenEntity?,
    val need_bind_phone: Int?,
    val need_update_profile: Int?
)
