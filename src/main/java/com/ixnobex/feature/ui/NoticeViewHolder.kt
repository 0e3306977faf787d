/*
 * Binds a chat summary row for one notice category. bindChat picks the title and icon from
 * NoticeListType, shows the bottom line only for FOLLOW, hides the time and content views, and
 * shows either the unread count or an arrow.
 */
package com.ixnobex.feature.ui

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType

open class NoticeViewHolder(view: View) : BaseViewHolder(view) {

    fun bindChat(item: ChatEntity?) {
        if (item == null) {
            return
        }

        // The bottom line is reset for every row because holders are reused, and only FOLLOW turns
        // it back on.
        setVisible(R.id.bottom_line, false)
        val desc = getView<TextView>(R.id.name)
        when (item.noticeType) {
            NoticeListType.COMMENT -> {
                showCommentItem(item, desc)
            }
            NoticeListType.LIKE -> {
                showLikeItem(item, desc)
            }
            NoticeListType.FOLLOW -> {
                showFollowItem(item, desc)
                setVisible(R.id.bottom_line, true)
            }
            else -> {
            }
        }
        // Passing false to setGone removes the time and content views from the layout instead of
        // only hiding them.
        setGone(R.id.time, false)
        setGone(R.id.content, false)

        // Only an exact zero shows the arrow. Any other count, such as 3, shows "3" in the badge
        // and hides the arrow.
        if (item.newMsgCount == 0) {
            setVisible(R.id.unread_count, false)
            setVisible(R.id.arrow, true)
        } else {
            setVisible(R.id.unread_count, true)
            setText(R.id.unread_count, item.newMsgCount.toString())

            setVisible(R.id.arrow, false)
        }
    }

    private fun showLikeItem(item: ChatEntity, desc: TextView) {
        setText(R.id.name, R.string.video_item_like)
        setImageResource(R.id.head, R.drawable.notification_icon_like)
    }

    private fun showCommentItem(item: ChatEntity, desc: TextView) {
        setText(R.id.name, R.string.Comment)
        setImageResource(R.id.head, R.drawable.notification_icon_comment)
    }

    private fun showFollowItem(item: ChatEntity, desc: TextView) {
        setText(R.id.name, R.string.follow)
        setImageResource(R.id.head, R.drawable.notification_icon_follow)
    }
}
