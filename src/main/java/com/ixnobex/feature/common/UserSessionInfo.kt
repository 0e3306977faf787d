/*
 * Contract exposing the current user's id, login state and profile.
 */
package com.ixnobex.feature.common

import com.ixnobex.feature.privatemessage.data.UserInfo

interface UserSessionInfo {
    fun getUserId():String
    fun isLoggedIn():Boolean
    fun getUserInfo():UserInfo
}
