/*
 * Passes message tip observation on to the MessageTipsPresenter registered in ServiceLocator,
 * binding the observer to the given fragment.
 */
package com.lanreza.starhalo.private_message

import androidx.lifecycle.Observer
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.privatemessage.data.MessageTipsEntity
import com.ixnobex.feature.ui.chatlist.MessageTipsPresenter

class MessageTipsBinder {

     fun observeMessageTips(fragment: PageTrackFragment, observer: Observer<MessageTipsEntity?>) {
        // The presenter is looked up on each call rather than kept.
        ServiceLocator.get(MessageTipsPresenter::class.java).observeMessageTips(fragment, observer)
    }
}
