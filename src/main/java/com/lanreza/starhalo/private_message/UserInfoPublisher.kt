/*
 * Passes the host's user selections and unread clearing on to the PublishUserCallback from
 * ServiceLocator, looked up on each call.
 */
package com.lanreza.starhalo.private_message

import com.ixnobex.feature.base.host.entity.UserEntity
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.publish.PublishUserCallback

object UserInfoPublisher {

    fun publishUserInfo(user: UserEntity) {
        // Copies uid, nickname, avatar and verified into the feature's UserInfo type.
        ServiceLocator.get(PublishUserCallback::class.java).onUserSelected(
            UserInfo(user.uid, user.nickname, user.avatar, user.verified)
        )
    }

    fun clearUnread() {
        ServiceLocator.get(PublishUserCallback::class.java).onClear()
    }
}
