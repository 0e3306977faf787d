/*
 * Contract for managing chat notifications by chat id, with a nested listener told when a
 * notification is shown, cancelled or all cleared.
 */
package com.ixnobex.feature.privatemessage

import android.graphics.Bitmap
import com.ixnobex.feature.privatemessage.data.ChatEntity

interface NotificationCenter {

    interface NotificationListener {
        fun onCancel(chatId : String)

        fun onShow(data : NotificationCenter.NotificationContent)

        fun onClear()
    }

    fun setChatId(chatId : String)

    fun onChatRemoved(chatId : String)

    fun clearAll()

    /**
     * Icon and bitmap are nullable, so a notification can be built without either image.
     */
    data class NotificationContent(val chatId : String,
                                   val title : String,
                                   val text : String ,
                                   val icon : Bitmap?,
                                   val bitmap : Bitmap? ,
                                   val isVideo : Boolean,
                                   val chatType : ChatEntity.ChatType)
}
