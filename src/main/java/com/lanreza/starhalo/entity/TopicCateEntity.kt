/*
 * Holds one page of a category's topics. hasMore is true only when next equals "yes", and cursor
 * is sent to fetch the next page.
 */
package com.lanreza.starhalo.entity

class TopicCateEntity {
    var category: String? = null
    var topics: ArrayList<TagChildEntity>? = null
    var next: String? = null //-	yes：有更多数据，no：无更多数据
    var cursor: String? = null //-	下一页数据的cursor参数值

    var loading = false

    fun hasMore(): Boolean {
        return next == "yes" //-	yes：有更多数据，no：无更多数据
    }
}
