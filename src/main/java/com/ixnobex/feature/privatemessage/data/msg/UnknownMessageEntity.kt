/*
 * A message typed Unknown that adds no fields to the base entity.
 */
package com.ixnobex.feature.privatemessage.data.msg

import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.MessageType
import com.ixnobex.feature.privatemessage.data.UserInfo

class UnknownMessageEntity(from: UserInfo, to: UserInfo) : BaseMessageEntity(from, to, MessageType.Unknown)
