package com.ixnobex.login.entity

/**
 * Token pair as the account server returns it on login, bind and refresh.
 */
data class TokenEntity(
    val access_token: String?,
    val refresh_token: String?,
    val expire: Long?
)
