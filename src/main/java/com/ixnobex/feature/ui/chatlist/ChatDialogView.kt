/*
 * A dialog provider built from a remaining fee and a chat id, then shown on a FragmentManager with
 * an optional from value.
 */
package com.ixnobex.feature.ui.chatlist

import androidx.fragment.app.FragmentManager
import com.ixnobex.feature.base.publish.ui.FragmentProvider

interface ChatDialogView : FragmentProvider {
    interface ChatDialogFactory {
        fun create(remainFee: Int, chatId: String): ChatDialogView
    }

    fun show(fragmentManager: FragmentManager, from: String?)
}
