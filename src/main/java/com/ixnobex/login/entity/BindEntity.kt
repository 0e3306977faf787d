package com.ixnobex.login.entity

import com.ixnobex.feature.base.host.entity.UserBasicInfo

/**
 * Bind response data.
 */
data class BindEntity(
    val user_info: UserBasicInfo?,
    val token: TokenEntity?
)
