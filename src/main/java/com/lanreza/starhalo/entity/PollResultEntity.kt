package com.lanreza.starhalo.entity

/**
 * The poll's options with their scores after a vote on post item_id.
 */
class PollResultEntity {
    var item_id: String? = null
    var opt: List<PollOpt> = emptyList()
}
