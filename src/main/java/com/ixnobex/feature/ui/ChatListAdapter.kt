/*
 * Lists chats and notices, picking a chat or notice row holder for each entity and opening the
 * matching screen through ISPMessage on click. It also keeps the selected ChatEntity items in a
 * LiveData set. A long press outside edit mode selects a chat or manager notice, and a click in
 * edit mode toggles one. isEditMode is set from outside, while clearSelection resets it to false.
 * Each selection change mutates the one shared set and posts it again so observers are told.
 */
package com.ixnobex.feature.ui

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.ui.callback.ISPMessage

class ChatListAdapter(private val pageReferrer: String) :
    BaseQuickAdapter<Any, BaseViewHolder>(0), BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemLongClickListener, Selectable<ChatEntity> {
    var isEditMode = false
    /**
     * Holds a value only once the postValue in init has been delivered on the main thread. select,
     * deselect, isSelected and clearSelection all read it with !! and so assume it is set.
     */
    val selectedItems = MutableLiveData<MutableSet<ChatEntity>>()

    override fun select(item: ChatEntity) {
        selectedItems.value!!.add(item)
        // The set was changed in place, so the same object is posted again to notify observers.
        // Several posts made before delivery reach observers as one update.
        selectedItems.postValue(selectedItems.value)
    }

    override fun deselect(item: ChatEntity) {
        selectedItems.value!!.remove(item)
        selectedItems.postValue(selectedItems.value)
    }

    override fun isSelected(item: ChatEntity): Boolean {
        return selectedItems.value!!.contains(item)
    }

    fun clearSelection() {
        isEditMode = false
        selectedItems.value!!.clear()
        selectedItems.postValue(selectedItems.value)
    }


    override fun convert(helper: BaseViewHolder, item: Any?) {
        // Items are stored as Any and cast here, so every item must be a ChatEntity or null.
        bindEntity(helper, item as ChatEntity?)
    }

    init {
        setMultiTypeDelegate(object : MultiTypeDelegate<Any>() {
            override fun getItemType(o: Any?): Int {
                return resolveItemType(o as ChatEntity?)
            }

            // Manager notices use the chat layout
            private fun resolveItemType(chatEntity: ChatEntity?): Int {
                if (chatEntity != null) {
                    return if (NoticeListType.MANAGER == chatEntity.noticeType) {
                        ChatEntity.ChatType.CHAT.typeInt
                    } else {
                        chatEntity.chatType.typeInt
                    }
                }
                // A null entity also gets the chat type.
                return ChatEntity.ChatType.CHAT.typeInt
            }
        })
        setOnItemClickListener(this)
        setOnItemLongClickListener(this)
        selectedItems.postValue(HashSet())
    }


    /**
     * Both types inflate chat_item and differ only in holder class. Any type other than CHAT or
     * NOTICE returns null.
     */
    override fun onCreateDefViewHolder(viewGroup: ViewGroup?, i: Int): BaseViewHolder? {
        var viewHolder: BaseViewHolder? = null
        if (i == ChatEntity.ChatType.CHAT.typeInt) {
            viewHolder = ChatViewHolder(
                getItemView(
                    R.layout.chat_item,
                    viewGroup
                )
            )
        } else if (i == ChatEntity.ChatType.NOTICE.typeInt) {
            viewHolder = NoticeViewHolder(
                getItemView(
                    R.layout.chat_item,
                    viewGroup
                )
            )
        }
        return viewHolder
    }

    /**
     * Only the chat holder receives edit mode, this adapter as its Selectable and the referrer; a
     * notice holder binds from the entity alone.
     */
    protected fun bindEntity(helper: BaseViewHolder, item: ChatEntity?) {
        if (helper is NoticeViewHolder) {
            helper.bindChat(item)
        } else if (helper is ChatViewHolder) {
            helper.bindChat(item, isEditMode, this, pageReferrer)
        }
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val chat = getItem(position) as ChatEntity?
        chat?.run {
            // In edit mode, chats and manager notices toggle their selection instead of opening
            if (isEditMode && (chat.chatType === ChatEntity.ChatType.CHAT || NoticeListType.MANAGER == chat.noticeType)) {
                if (isSelected(chat)) {
                    deselect(chat)
                } else {
                    select(chat)
                }
            } else {
                // Outside edit mode, routing follows chatType alone, so a manager notice whose
                // chatType is NOTICE opens the notice list.
                when (chat.chatType) {
                    ChatEntity.ChatType.CHAT -> {
                        openChat(chat)
                    }
                    ChatEntity.ChatType.NOTICE -> {
                        openNotice(chat)
                    }
                }
            }
        }
    }

    private fun openChat(entity: ChatEntity) {
        val navigator = ServiceLocator.get(ISPMessage::class.java)
        val userInfo = entity.userInfo
        // Without userInfo the click does nothing.
        if (userInfo != null) {
            navigator.openChatWithUser(
                mContext,
                userInfo,
                pageReferrer
            )
        }
    }

    private fun openNotice(entity: ChatEntity) {
        // The title stays empty for notice types not handled below, and when a manager notice has
        // no nickname to show.
        var title = ""
        val NoticeType = entity.noticeType
        if (NoticeType != null) {
            when (NoticeType) {
                NoticeListType.COMMENT -> {
                    title = mContext.getString(R.string.Comment)
                }
                NoticeListType.LIKE -> {
                    title = mContext.getString(R.string.video_item_like)
                }
                NoticeListType.FOLLOW -> {
                    title = mContext.getString(R.string.follow)
                }
                NoticeListType.MANAGER -> {
                    val lastNotice = entity.lastNotice
                    // Uses the nickname from the last notice's user data, or an empty string if
                    // any link in that chain is null.
                    title = lastNotice?.actualData?.userinfo?.nickname ?: ""
                }
                else -> {
                }
            }
        }
        val navigator = ServiceLocator.get(ISPMessage::class.java)
        val noticeType = entity.noticeType
        // Nothing opens when noticeType is null, even though a title was already worked out.
        if (noticeType != null) {
            navigator.openNoticeList(
                mContext,
                noticeType,
                title,
                pageReferrer
            )
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        val chat = getItem(position) as ChatEntity?
        if (chat != null) {
            // A long press only adds the item to the selection and leaves isEditMode unchanged. In
            // edit mode, or for notices other than manager ones, it does nothing.
            if (!isEditMode && (chat.chatType === ChatEntity.ChatType.CHAT || NoticeListType.MANAGER == chat.noticeType)) {
                select(chat)
                return true
            }
        }
        // Returns false when nothing was added, so the long press is not consumed.
        return false
    }

}
