package com.ixnobex.feature.privatemessage.core.request.user.entity

/**
 * One row of the server's block list.
 */
class BlockUserEntity(var uid: String = "")
