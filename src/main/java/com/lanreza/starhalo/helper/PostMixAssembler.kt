/*
 * Flattens server feed entries into a list of UI rows and splices trending banners in at their
 * rank positions. Each entry adds rows only from its first non-null field, checked in the order
 * posts, user card, user list, topic card. hasPosts and userTipShown persist across assemble
 * calls. As a result, the tip row appears at most once, before the first user list that follows
 * any post, including posts from an earlier page.
 */
package com.lanreza.starhalo.helper

import android.content.Context
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.PostMixEntity
import com.lanreza.starhalo.entity.PostMixUIEntity
import com.lanreza.starhalo.entity.TrendingBannerEntity

class PostMixAssembler(private val context: Context) {

    /**
     * Passed as the header of every user card row.
     */
    var suggestionsTitle: String = context.getString(R.string.suggestions)
    var hasPosts = false
    var showUserTips = true
    var userTipShown = false
    private var userTipText: String = context.getString(R.string.more_user_tips)

    fun assemble(list: List<PostMixEntity>?): List<PostMixUIEntity> {
        return assemble(list, null)
    }

    fun assemble(list: List<PostMixEntity>?, banner: List<TrendingBannerEntity>?): List<PostMixUIEntity> {
        val result = ArrayList<PostMixUIEntity>()
        // A null list returns no rows, and banners are then skipped as well.
        if (list == null) {
            return result
        }
        for (entity in list) {
            if (entity.post_list != null) {
                for (post in entity.post_list) {
                    val ui = PostMixUIEntity.createPostEntity(post)
                    hasPosts = true
                    result.add(ui)
                }
            } else if (entity.user_card != null) {
                result.add(PostMixUIEntity.createUserCardEntity(entity.user_card, suggestionsTitle))
            } else if (entity.user_list != null) {
                // The tip row is skipped for an empty user list, so it always sits directly above
                // a user row.
                if (showUserTips && hasPosts && !userTipShown && entity.user_list.size > 0) {
                    result.add(PostMixUIEntity.createTextInfoEntity(userTipText))
                    userTipShown = true
                }
                for (user in entity.user_list) {
                    result.add(PostMixUIEntity.createUserEntity(user))
                }
            } else if (entity.topic_card != null) {
                result.add(PostMixUIEntity.createTopicCardEntity(entity.topic_card))
            }
        }

        // Banners are inserted in list order, so each insert shifts later positions. E.g. ranks 1
        // and 3 on a 5-row list land at indexes 0 and 2 of the growing list. Ranks below 1 go
        // first and ranks past the end are appended.
        if (!banner.isNullOrEmpty()) {
            for (item in banner) {
                // rank 从1开始
                val pos = item.rank - 1
                val ui = PostMixUIEntity.createBannerEntity(item)
                if (pos < 0) {
                    result.add(0, ui)
                } else if (pos >= result.size) {
                    result.add(ui)
                } else {
                    result.add(pos, ui)
                }
            }
        }
        return result
    }

}
