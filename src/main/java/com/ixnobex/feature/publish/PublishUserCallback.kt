/*
 * Reports a chosen UserInfo, or that the selection was cleared.
 */
package com.ixnobex.feature.publish

import com.ixnobex.feature.privatemessage.data.UserInfo

interface PublishUserCallback {
    fun onUserSelected(user: UserInfo)
    fun onClear()
}
