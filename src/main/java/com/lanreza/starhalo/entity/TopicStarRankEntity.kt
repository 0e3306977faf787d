/*
 * Holds a topic ranking: the rank list, the roles, and the user's own score and position. isJoined
 * and inRank are true only when their strings equal "yes" exactly, so null or "YES" give false.
 */
package com.lanreza.starhalo.entity

import com.ixnobex.feature.base.host.entity.UserRoleEntity

/**
 * 排行榜
 */
class TopicStarRankEntity {

    var updated: Long = 0

    var in_rank: String? = null
    var joined: String? = null
    var update_alias: String? = null
    var user_score: Int = 0
    var user_position: String? = null

    var rank_list: List<TopicMemberUser>? = null
    var roles: List<UserRoleEntity>? = null

    fun isJoined(): Boolean {
        return joined == "yes"
    }

    fun inRank(): Boolean {
        return in_rank == "yes"
    }
}
