/*
 * Presents the chat list. A factory builds one presenter per account type, callers observe the
 * chat set with a page fragment as lifecycle owner, and reload can be called later.
 */
package com.ixnobex.feature.ui.chatlist

import androidx.lifecycle.Observer
import com.ixnobex.feature.base.publish.ui.FragmentProvider
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.privatemessage.data.ChatEntity

/**
 * Presenter of chat list
 */
interface ChatListPresenter: FragmentProvider {
    fun clearSelectionOnBack(): Boolean

    fun observeChats(lifecycleOwner: PageTrackFragment, observer: Observer<Set<ChatEntity>>)

    fun reload()

    interface ChatListPresenterFactory {
        fun createPresenter(accountType: String): ChatListPresenter
    }

}
