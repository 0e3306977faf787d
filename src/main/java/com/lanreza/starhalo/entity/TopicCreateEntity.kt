package com.lanreza.starhalo.entity

/**
 * The topic the server made for a new tag.
 */
class TopicCreateEntity {
    var tag_hash: String? = null
}
