/*
 * Holds a topic card: a category, a need_more flag string and its tag items.
 */
package com.lanreza.starhalo.entity

/**
 * 话题卡片
 */
class TopicCardEntity {
    var need_more: String? = null
    var cate: String? = null

    var items: List<TagChildEntity>? = null
}
