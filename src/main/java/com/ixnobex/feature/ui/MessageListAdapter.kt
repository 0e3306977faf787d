/*
 * Adapter for a chat's message list: it picks a layout for each message kind and side, binds each
 * row through its view holder, tracks a selection set and applies new data through DiffUtil. The
 * view type puts the message type in the upper bits and the side in the two lowest bits. The
 * MultiTypeDelegate computes this value for each item, and onCreateDefViewHolder maps the same
 * values back to layouts. convert hands each row to its holder, with this adapter as the
 * Selectable. setNewData must compute the diff against the current mData before it replaces the
 * list.
 */
package com.ixnobex.feature.ui

import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.MessageType
import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.UnknownMessageEntity
import com.ixnobex.feature.ui.message_view_holder.ImgMessageViewHolder
import com.ixnobex.feature.ui.message_view_holder.TextMessageViewHolder
import com.ixnobex.feature.ui.message_view_holder.UnknownMessageViewHolder
import com.ixnobex.library.base.util.FormatUtils

class MessageListAdapter(private val pageReferrer: String) :
    BaseQuickAdapter<BaseMessageEntity, BaseViewHolder>(0),
    Selectable<BaseMessageEntity> {
    private var selectionMode = false
    /**
     * The selection set is wrapped in LiveData. select, deselect and clearSelection change the
     * same set in place and post it again so observers see each change.
     */
    private val selectedItems = MutableLiveData<MutableSet<BaseMessageEntity?>?>()
    private val messageDiffCallback = MessageDiffCallback()

    init {
        val obj = object : MultiTypeDelegate<BaseMessageEntity>() {
            override fun getItemType(o: BaseMessageEntity): Int {
                return itemTypeOf(o)
            }

            // Example: a message type value of 3 shifts to 12. It becomes 13 for an incoming
            // message (left layout) and stays 12 for one the user sent (right layout).
            protected fun itemTypeOf(messageEntity: BaseMessageEntity): Int {
                // 别人的消息用左侧布局，自己的消息用右侧布局
                return getAdapterTypeBase(this@MessageListAdapter, messageEntity.type.type) +
                        if (isIncoming(this@MessageListAdapter, messageEntity)) getLeftOffset() else getRightOffset()
            }
        }
        multiTypeDelegate = obj

        selectedItems.postValue(HashSet<BaseMessageEntity?>())
    }

    protected override fun convert(holder: BaseViewHolder, entity: BaseMessageEntity?) {
        bindItem(holder, entity)
    }

    override fun select(item: BaseMessageEntity) {
        selectedItems.value!!.add(item)
        selectedItems.postValue(selectedItems.value)
    }

    override fun deselect(item: BaseMessageEntity) {
        selectedItems.value!!.remove(item)
        selectedItems.postValue(selectedItems.value)
    }

    override fun isSelected(item: BaseMessageEntity): Boolean {
        return selectedItems.value!!.contains(item)
    }

    fun getSelectedItems(): MutableLiveData<MutableSet<BaseMessageEntity?>?>? {
        return selectedItems
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }

    fun isSelectionMode(): Boolean {
        return selectionMode
    }

    /**
     * Leaves selection mode and empties the set without calling notify, so rows already shown
     * change only when they are bound again.
     */
    fun clearSelection() {
        this.selectionMode = false
        selectedItems.value!!.clear()
        selectedItems.postValue(selectedItems.value)
    }

    /**
     * Dispatch goes by holder class, which onCreateDefViewHolder chose from the item's view type,
     * so each cast matches the entity kind that view type came from. A holder of any other class
     * is left unbound.
     */
    protected fun bindItem(holder: BaseViewHolder?, entity: BaseMessageEntity?) {
        if (holder is TextMessageViewHolder) {
            holder.bindText(
                entity as TextMessageEntity?,
                selectionMode,
                this,
                pageReferrer
            )
        } else if (holder is ImgMessageViewHolder) {
            holder.bindImage(
                entity as ImageMessageEntity,
                selectionMode,
                this,
                pageReferrer
            )
        } else if (holder is UnknownMessageViewHolder) {
            holder.bindUnknown(
                entity as UnknownMessageEntity,
                selectionMode,
                this,
                pageReferrer
            )
        }
    }

    /**
     * With no logged-in user, every message counts as incoming. With one, a message counts as
     * outgoing only when FormatUtils.isEqual matches its sender uid to the current user's uid.
     */
    private fun isIncoming(entity: BaseMessageEntity): Boolean {
        // 默认是别人的消息
        if (ServiceLocator.get(UserService::class.java).isLoggedIn()) {
            // 消息发送方uuuid
            val peer = entity.from.uid
            // 本人uuid
            val my = ServiceLocator.get(UserService::class.java).getUser()
            if (FormatUtils.isEqual(
                    peer,
                    my?.uid
                )
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Maps back the view types the delegate builds. Unknown messages reuse the text layouts for
     * each side, and a view type that matches none of the six cases returns null.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder? {
        var holder: BaseViewHolder? = null
        if (viewType == shiftType(MessageType.Text.type) + leftOffset) {
            holder = TextMessageViewHolder(
                getItemView(
                    R.layout.msg_text_left,
                    parent
                )
            )
        } else if (viewType == shiftType(MessageType.Text.type) + rightOffset) {
            holder = TextMessageViewHolder(
                getItemView(
                    R.layout.msg_text_right,
                    parent
                )
            )
        } else if (viewType == shiftType(MessageType.Image.type) + leftOffset) {
            holder = ImgMessageViewHolder(getItemView(R.layout.msg_img_left, parent))
        } else if (viewType == shiftType(MessageType.Image.type) + rightOffset) {
            holder = ImgMessageViewHolder(getItemView(R.layout.msg_img_right, parent))
        } else if (viewType == shiftType(MessageType.Unknown.type) + leftOffset) {
            holder = UnknownMessageViewHolder(
                getItemView(
                    R.layout.msg_text_left,
                    parent
                )
            )
        } else if (viewType == shiftType(MessageType.Unknown.type) + rightOffset) {
            holder = UnknownMessageViewHolder(
                getItemView(
                    R.layout.msg_text_right,
                    parent
                )
            )
        }
        return holder
    }

    /**
     * The callback reads the old list from mData, so the diff is calculated before mData is
     * replaced. With null data the new size is zero and every old row is removed.
     */
    override fun setNewData(data: MutableList<BaseMessageEntity?>?) {
        messageDiffCallback.setNewList(data)
        val diffResult = DiffUtil.calculateDiff(messageDiffCallback)
        mData.clear()
        if (data != null) {
            mData.addAll(data)
        }
        if (data != null) {
            // isChange is cleared only after the diff has read it, so a flagged item redraws once
            // and compares normally on the next update. Every item here must be non-null.
            for (item in data) {
                item!!.isChange = false
            }
        }
        diffResult.dispatchUpdatesTo(this)
    }

    // 低两位留给左右布局的偏移
    private fun shiftType(i: Int): Int {
        // Shifting left by two keeps the values 0 to 3 free in the low bits for the side offset,
        // so type and side never overlap.
        return i shl 2
    }

    /**
     * Treats the adapter's current mData as the old list and the list given to setNewList as the
     * new one. Items count as the same when their msgId matches.
     */
    inner class MessageDiffCallback : DiffUtil.Callback() {
        private var newList: MutableList<BaseMessageEntity?>? = null

        fun setNewList(newList: MutableList<BaseMessageEntity?>?) {
            this.newList = newList
        }

        override fun getOldListSize(): Int {
            return mData.size
        }

        override fun getNewListSize(): Int {
            return if (newList == null) 0 else newList!!.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = mData[oldItemPosition]
            if (newList != null) {
                val newItem = newList!![newItemPosition]
                if (newItem != null) {
                    return oldItem.msgId == newItem.msgId
                }
            }
            return false
        }

        /**
         * An item flagged isChange always redraws. Otherwise contents are equal when time and
         * status both match, so changes to other fields are not dispatched. A null new item is
         * never equal.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = mData[oldItemPosition]
            if (newList != null) {
                val newItem = newList!![newItemPosition]
                if (newItem != null) {
                    if (newItem.isChange) {
                        return false
                    }
                    return newItem.time == oldItem.time && newItem.status == oldItem.status
                }
            }
            return false
        }
    }

    /**
     * leftOffset 1 marks incoming messages and rightOffset 0 marks messages the user sent. Both
     * fit in the two low bits that shiftType leaves free.
     */
    companion object {
        private val leftOffset = 1
        private val rightOffset = 0

        private fun getAdapterTypeBase(adapter: MessageListAdapter, i: Int): Int {
            return adapter.shiftType(i)
        }
        private fun isIncoming(adapter: MessageListAdapter, entity: BaseMessageEntity): Boolean {
            return adapter.isIncoming(entity)
        }
        fun getLeftOffset(): Int {
            return leftOffset
        }
        fun getRightOffset(): Int {
            return rightOffset
        }
    }
}
