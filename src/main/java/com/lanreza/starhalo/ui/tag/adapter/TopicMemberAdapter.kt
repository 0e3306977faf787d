/*
 * Binds topic member rows with a score line and, when showPosition is set, a rank badge. The
 * avatar, nickname and follow button come from BaseTopicMemberAdapter. Tapping a row opens that
 * member's profile with the "topic_member" source.
 */
package com.lanreza.starhalo.ui.tag.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.TopicMemberUser
import com.lanreza.starhalo.ui.user.UserProfileFragment

class TopicMemberAdapter(referer: String, private val showPosition: Boolean) : BaseTopicMemberAdapter(R.layout.item_topic_member, referer) {
    override val avatarIdRes: Int
        get() = R.id.ivAvatar
    override val nicknameIdRes: Int
        get() = R.id.tvUsername
    override val followIdRes: Int
        get() = R.id.tvFollow

    override fun bindItem(holder: BaseViewHolder, item: TopicMemberUser) {
        // The score label and its value are joined with a single space.
        holder.setText(R.id.tvScore, mContext.getString(R.string.score) + " " + item.score)
        if (showPosition) {
            holder.setVisible(R.id.ivRankMark, true)
            // Ranks 1 to 3 get a medal image; any other rank is written as a number in tvRankNum.
            when (item.position) {
                1 -> {
                    holder.setImageResource(R.id.ivRankMark, R.drawable.icon_topic_rank1)
                }
                2 -> {
                    holder.setImageResource(R.id.ivRankMark, R.drawable.icon_topic_rank2)
                }
                3 -> {
                    holder.setImageResource(R.id.ivRankMark, R.drawable.icon_topic_rank3)
                }
                else -> {
                    holder.setText(R.id.tvRankNum, item.position.toString())
                }
            }

            // Only one of the image and the number is visible, so a recycled row does not keep the
            // other one showing.
            val isTopThree = item.position <= 3
            holder.setVisible(R.id.ivRankMark, isTopThree)
            holder.setVisible(R.id.tvRankNum, !isTopThree)
        } else {
            // setGone with false removes both rank views from the layout when ranks are not shown.
            holder.setGone(R.id.ivRankMark, false)
            holder.setGone(R.id.tvRankNum, false)
        }
    }

    init {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Nothing happens for a row without an item or without a uid.
                val item = getItem(position) ?: return
                val userId = item.uid ?: return
                UserProfileFragment.openWithSource(mContext, userId, referer, "topic_member")
            }
        })
    }
}
