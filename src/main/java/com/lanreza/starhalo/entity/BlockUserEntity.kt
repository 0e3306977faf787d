package com.lanreza.starhalo.entity

/**
 * A user on the block list (JSON of the block list page; sexual "1" male, "2" female).
 */
class BlockUserEntity {
    var uid: String = ""
    var nickname: String? = null
    var avatar_url: String? = null
    var sexual: String? = null
}
