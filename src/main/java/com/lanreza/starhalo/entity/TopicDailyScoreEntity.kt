/*
 * Holds a user's daily topic activity in four kinds, each with its own limit. getAllCount and
 * getAllCountLimit add up the four values, e.g. post 2, comment 3, like_on_post 0 and
 * like_on_comment 1 give 6.
 */
package com.lanreza.starhalo.entity

class TopicDailyScoreEntity {

    var updated: Long = 0
    var post = 0
    var post_limit = 0

    var like_on_post = 0
    var like_on_post_limit = 0

    var comment = 0
    var comment_limit = 0

    var like_on_comment = 0
    var like_on_comment_limit = 0

    fun getAllCountLimit(): Int {
        return comment_limit + like_on_comment_limit + like_on_post_limit + post_limit
    }

    fun getAllCount(): Int {
        return comment + like_on_post + like_on_comment + post
    }
}
