/*
 * Lets a page fragment observe message tips as lifecycle-bound updates; observers must accept a
 * null entity.
 */
package com.ixnobex.feature.ui.chatlist

import androidx.lifecycle.Observer
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.privatemessage.data.MessageTipsEntity

interface MessageTipsPresenter {
    fun observeMessageTips(
        lifecycleOwner: PageTrackFragment,
        observer: Observer<MessageTipsEntity?>
            )
}
