/*
 * Renders one row of a conversation list from a ChatEntity: the avatar and name, the time, a
 * preview of the latest message or notice, an unread badge and an optional selection checkbox.
 * bindChat is the only entry point, and it calls the private helpers. The checkbox image comes
 * from the Selectable passed in, so rows must be bound again after the selection changes. Holders
 * are recycled, so each branch sets or clears every view it handles.
 */
package com.ixnobex.feature.ui

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.MessageType
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity

open class ChatViewHolder(view: View) : BaseViewHolder(view) {
    fun bindChat(
        entity: ChatEntity?,
        selectMode: Boolean,
        selectPresent: Selectable<ChatEntity>,
        referrer: String
    ) {
        // A null entity returns before any view is written, so the row keeps whatever it showed
        // before.
        if (entity == null) {
            return
        }

        var userInfo = entity.userInfo
        // 管理员通知使用通知里携带的用户信息
        if (NoticeListType.MANAGER == entity.noticeType) {
            userInfo = entity.lastNotice?.actualData?.userinfo
        }

        val head = getView<HeadView>(R.id.head)
        setText(R.id.time, TimeFormatter.formatTime(itemView.context, entity.time))
        // Without user info the row falls back to the gray placeholder avatar and shows the raw
        // chatId as the name.
        if (userInfo == null) {
            head.bindData(R.drawable.img_head_gray)
            setText(R.id.name, entity.chatId)
        } else {
            head?.bindData(userInfo.getMidAvatar(), userInfo.verified, R.drawable.img_head_gray)
            setText(R.id.name, userInfo.nickname)
        }

        val content: TextView = getView(R.id.content)
        // The preview prefers the last message, then the last notice text, then empty text. The
        // non-message branches clear the status icon so a recycled row does not keep one from
        // another chat.
        when {
            entity.lastMessage != null -> {
                content.text = getContentText(entity.lastMessage!!)
                content.setCompoundDrawables(getStatusIcon(entity.lastMessage), null, null, null)
            }

            entity.lastNotice != null -> {
                content.text = entity.lastNotice!!.actualData?.text
                content.setCompoundDrawables(null, null, null, null)
            }

            else -> {
                content.text = ""
                content.setCompoundDrawables(null, null, null, null)
            }
        }
        // The badge is shown only for a non-zero count, written as plain digits.
        if (entity.newMsgCount == 0) {
            setVisible(R.id.unread_count, false)
        } else {
            setVisible(R.id.unread_count, true)
            setText(R.id.unread_count, entity.newMsgCount.toString())
        }
        setGone(R.id.arrow, false)
        // In select mode the checkbox is shown and its image follows selectPresent.isSelected.
        // Otherwise setGone with false takes it out of the layout.
        if (selectMode) {
            setVisible(R.id.select, true)
            updateSelectIcon(selectPresent, entity)
        } else {
            setGone(R.id.select, false)
        }
    }

    private fun updateSelectIcon(
        selectPresent: Selectable<ChatEntity>,
        entity: ChatEntity
    ) {
        if (selectPresent.isSelected(entity)) {
            setImageResource(R.id.select, R.drawable.language_choice_icon_selected)
        } else {
            setImageResource(R.id.select, R.drawable.notification_icon_nocheck)
        }
    }

    /**
     * Only Text messages show their own content. Image and Unknown messages show fixed strings,
     * and a missing context gives an empty string.
     */
    private fun getContentText(entity: BaseMessageEntity): String = when (entity.type) {
        MessageType.Text -> (entity as TextMessageEntity).content
        MessageType.Image -> itemView.context?.getString(R.string.image_text_content) ?: ""
        MessageType.Unknown -> itemView.context?.getString(R.string.default_unknown_message)
            ?: ""
    }

    private fun getStatusIcon(entity: BaseMessageEntity?): Drawable? {
        if (entity == null) {
            return null
        }
        // 只有自己发送的消息才显示状态图标
        if (entity.from.uid != ServiceLocator.get(UserService::class.java).getUserId()) {
            return null
        }

        // Zero means no icon. SendFail shares the waiting icon with Sending, and any status not
        // listed leaves zero, so the method returns null.
        var icon = 0
        when (entity.status) {
            MessageStatus.Sending -> icon = R.drawable.massage_icon_wait
            MessageStatus.Sent -> icon = R.drawable.massage_icon_send
            MessageStatus.Received -> icon = R.drawable.massage_icon_unread
            MessageStatus.Read -> icon = R.drawable.massage_icon_read
            MessageStatus.SendFail -> icon = R.drawable.massage_icon_wait
            else -> {}
        }
        if (icon != 0) {
            //低版本的获取方法
            val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.resources.getDrawable(icon, null)
            } else {
                itemView.resources.getDrawable(icon)
            }
            //一定要给资源设定大小范围，要不然图片不显示,显示出来的图片都在0，0，0，0这个点上。
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            return drawable
        }
        return null
    }
}
