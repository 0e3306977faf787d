/*
 * Exposes the shared MessagePresenter's message-tips stream through the MessageTipsPresenter
 * interface, using the caller's fragment as lifecycle owner.
 */
package com.ixnobex.feature.ui

import androidx.lifecycle.Observer
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.privatemessage.MessagePresenter
import com.ixnobex.feature.privatemessage.data.MessageTipsEntity
import com.ixnobex.feature.ui.chatlist.MessageTipsPresenter

class MessageTipsSourceImpl : MessageTipsPresenter {
    override fun observeMessageTips(fragment : PageTrackFragment, observer : Observer<MessageTipsEntity?>) {
        MessagePresenter.instance.observeMessageTips().observe(fragment, observer)
    }
}
