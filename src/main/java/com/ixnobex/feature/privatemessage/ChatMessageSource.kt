/*
 * Contract for a chat data source: callers observe chat lists through the LiveData from
 * getMessages and start loads with requestMessages or requestMessagesFrom. Each result arrives
 * wrapped with a ChangeType that labels the kind of change the list carries.
 */
package com.ixnobex.feature.privatemessage

import androidx.lifecycle.LiveData
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChangeType
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.NoticeEntity

interface ChatMessageSource {

    data class ChatDataWrapper (val data : MutableList<ChatEntity>, val type : ChangeType)

    data class MessageDataWrapper(val data : List<BaseMessageEntity>, val type : ChangeType)

    data class NoticeDataWrapper(val data : MutableList<NoticeEntity>, val type : ChangeType)

    data class MessageProgress(val progress : Long, val total : Long)

    fun getMessages() : LiveData<ChatDataWrapper>

    /**
     * chatId defaults to null when no chat is given.
     */
    fun requestMessages(chatId : String? = null)

    /**
     * Unlike requestMessages, chatId is required here; only referer may be left out and defaults
     * to null.
     */
    fun requestMessagesFrom(chatId : String, referer : String? = null)

    interface MessageResultCallback{
        fun onResult(success : Boolean)
    }

    fun deleteChat(chatIds : List<String>)

    fun clearMessages()
}
