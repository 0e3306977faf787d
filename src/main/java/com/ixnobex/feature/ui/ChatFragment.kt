/*
 * Shows the list of chats in a RecyclerView and lets the user multi-select chats to delete them.
 * Data comes from the shared MessagePresenter instance, cast to ChatMessageSource, and is pushed
 * into a ChatListAdapter. The adapter also owns the selection, and each selection change switches
 * edit mode on or off. On view creation, initData must create the view model and adapter before
 * setupRecyclerView attaches them and subscribes to messages, and before the selection observer is
 * registered. While the page is visible, each list update and each visibility change logs counts
 * of read and unread non-notice chats.
 */
package com.ixnobex.feature.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.emoji.EmojiManager
import com.ixnobex.feature.privatemessage.ChatMessageSource
import com.ixnobex.feature.privatemessage.MessagePresenter
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.ui.chatlist.ChatListPresenter
import com.ixnobex.library.base.widget.textview.link.QMUILinkify

class ChatFragment : PageTrackFragment(), ChatListPresenter {
    private var chatViewModel: ChatMessageSource? = null
    private var chatAdapter: ChatListAdapter? = null

    override fun getFragment(): Fragment {
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Uses the application context, so the emoji manager keeps no reference to the hosting
        // activity.
        EmojiManager.init(context.applicationContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.chat_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If setupRecyclerView ran first, chatAdapter and chatViewModel would still be null: the
        // RecyclerView would get no adapter and no messages would be observed.
        initData(savedInstanceState)
        setupRecyclerView()
        observeChats(this, selectionObserver)
    }

    /**
     * These initializers run at construction, so both observers exist before onViewCreated uses
     * them, even though they are declared below it.
     */
    private val selectionObserver =  Observer<Set<ChatEntity>> { onSelectionChanged(it) }
    private val chatListObserver = Observer<ChatMessageSource.ChatDataWrapper> { onChatListChanged(it) }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // Counts come from the rows already in the adapter, keeping only ChatEntity items, before
        // the view model's messages are cleared.
        reportMessageStats(chatAdapter?.data?.filterIsInstance<ChatEntity>())

        chatViewModel?.clearMessages()
    }

    private fun onSelectionChanged(selected: Set<ChatEntity>?) {
        chatAdapter?.let {
            // An empty selection leaves edit mode and any non-empty one enters it; a null emission
            // throws here.
            it.isEditMode = selected!!.isNotEmpty()
            it.notifyDataSetChanged()
        }
    }

    private fun onChatListChanged(it: ChatMessageSource.ChatDataWrapper?) {
        if (it != null) {
            // A null wrapper keeps the old rows but is still passed on below, which logs zero for
            // both counts.
            chatAdapter?.setNewData(it.data.toMutableList<Any>())
        }

        reportMessageStats(it?.data)
    }

    override fun observeChats(fragment: PageTrackFragment, observer: Observer<Set<ChatEntity>>) {
        // Does nothing if the adapter has not been created yet.
        chatAdapter?.selectedItems?.observe(fragment, observer)
    }

    private fun setupRecyclerView() {
        // Sets the URL pattern globally for link detection before any rows are bound.
        QMUILinkify.setWebUrlPattern(UrlPattern.getInstance())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView).also {
            it.adapter = chatAdapter
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)

        chatViewModel?.run {
            getMessages().observe(this@ChatFragment, chatListObserver)
        }
    }

    // Reports how many non-notice chats have no new messages and how many have some.
    private fun reportMessageStats(l: List<ChatEntity>?) {
        // Updates that arrive while the page is hidden log nothing. Example: chats of type NOTICE
        // (0 new), other (0 new), other (3 new) and other (0 new) give save_num 2 and unsave_num
        // 1. A null list logs 0 and 0.
        if(isSupportVisible()) {
            val saveNum = l?.run {
                filter { it.chatType != ChatEntity.ChatType.NOTICE }.partition {
                    it.newMsgCount == 0
                }.first.size
            } ?: 0

            val unsavedNum = if(l != null) {
                l?.run {
                    filter { it.chatType != ChatEntity.ChatType.NOTICE }.partition {
                    it.newMsgCount == 0
                    }.second.size
                }
            } else {
                0
            }

            EventLogger.event("msg_list")
                    .put("save_num", saveNum.toString())
                    .put("unsave_num", unsavedNum.toString())
                    .report()
        }
    }

    fun initData(bundle: Bundle?) {
        initViewModel()
        chatAdapter = ChatListAdapter(referer)
        // Any pending message notification is cleared each time the list page builds its data.
        MessageNotification.getInstance().onClear()

        // When logged out, no request is made and the list shows only what getMessages already
        // holds.
        if (UserModel.isLoggedIn()) {
            chatViewModel?.requestMessages()
        }
    }

    private fun initViewModel(): ChatMessageSource {
        // Throws ClassCastException if the presenter is not a ChatMessageSource; callers rely on
        // the field assignment, not the return value.
        return (MessagePresenter.instance as ChatMessageSource).apply {
            this@ChatFragment.chatViewModel = this
        }
    }

    override fun onResume() {
        super.onResume()

        // Rebinds every row on return to the page, so row content that changed while away is
        // redrawn.
        chatAdapter?.notifyDataSetChanged()
    }

    override fun reload() {
        context?.let {
            // Runs only while attached. Confirming deletes the chats of all selected items, then
            // clears the selection.
            AlertDialog.Builder(it).setMessage(R.string.sure_delete)
                    .setPositiveButton(R.string.delete) { di, i ->
                        chatAdapter?.let { adapter ->
                            chatViewModel?.let { vm ->
                                vm.deleteChat(adapter.selectedItems.value!!.map {
                                    // Only chat ids are sent for deletion; a null selection value
                                    // throws.
                                    it.chatId
                                })
                            }
                            // The selection is cleared even when no view model exists to delete
                            // from.
                            adapter.clearSelection()
                        }
                    }
                    .setNegativeButton(R.string.cancel, DismissListener)
                    .show()
        }
    }

    override fun clearSelectionOnBack(): Boolean {
        // Returns true when back was used up by leaving edit mode; false lets the caller handle
        // back normally.
        if (chatAdapter?.isEditMode == true) {
            chatAdapter?.clearSelection()
        } else {
            return false
        }

        return true
    }

    override fun isTrackEnabled() = false

    /**
     * Stateless, so one shared instance serves every dialog's cancel button.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
