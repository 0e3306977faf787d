/*
 * Builds a ChatFragment as the ChatListPresenter and stores the previous page's referer in its
 * arguments before it is attached.
 */
package com.ixnobex.feature.ui

import android.os.Bundle
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.ui.chatlist.ChatListPresenter

class ChatFragmentFactory : ChatListPresenter.ChatListPresenterFactory {

    override fun createPresenter(prePageReferer: String): ChatListPresenter {
        return ChatFragment().apply {
            arguments = Bundle().also {
                PageTrackFragment.setPrePageReferer(it, prePageReferer)
            }
        }
    }
}
