/*
 * Groups the listener interfaces and the send-result type that the private message core reports
 * through.
 */
package com.ixnobex.feature.privatemessage.core

import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChangeType
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.MessageTipsEntity
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType

interface PrivateMessageCallbacks {

  /**
   * Change notifications for sequence ids, tips, notice lists, per-chat messages and the chat
   * list; the list callbacks pass a ChangeType with the data.
   */
  interface MessageListener {
    fun onSeqChanged(seqId: Long, maxSeqId: Long, minSeqId: Long)
    fun onTipsReceived(tips: MessageTipsEntity)
    fun onNoticeListChanged(
        noticeType: NoticeListType, notices: List<NoticeEntity>, changeType: ChangeType
    )

    fun onMessagesChanged(
        chatId: String, messages: List<BaseMessageEntity>, changeType: ChangeType
    )

    fun onChatListChanged(chatList: MutableList<ChatEntity>, changeType: ChangeType)
  }

  /**
   * onStart comes first, then loaded pages carry a hasMore flag for further paging.
   */
  interface NoticeListener {
    fun onStart()
    fun onNoticesLoaded(notices: MutableList<NoticeEntity>, hasMore: Boolean)
    fun onMessagesLoaded(messages: MutableList<out BaseMessageEntity>, hasMore: Boolean)
    fun onIdsRemoved(ids: List<String>)
  }

  interface MessageAckListener {
    /**
     * Gives the same msgId, seqId and time triple that a successful SendResult carries.
     */
    fun onSendAcked(msgId: Long, seqId: Long, time: Long)
  }

  /**
   * seqId and time default to 0; MessageResendPresenter copies both into the message when a resend
   * succeeds.
   */
  data class SendResult(
      val msgId: Long, val chatId: String, val code: Int, val seqId: Long = 0, val time: Long = 0
  ) {
    override fun toString(): String {
      // Shows the code both as MsgLogger.describeResult text and as its raw number.
      return "SendResult(msgId=$msgId, chatId=$chatId, code=${MsgLogger.describeResult(code)}($code), seqId=$seqId, time=$time)"
    }

  }
}
