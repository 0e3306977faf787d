/*
 * Binds one blocked user's row: the avatar with its verified state, a display name, a sex icon and
 * two click handlers. Clicking the avatar opens the user's profile through the MessageNavigator
 * from ServiceLocator, passing this holder's referrer. The unblock button hands the user's uid to
 * the presenter's onMessage.
 */
package com.ixnobex.feature.ui

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.ixnobex.feature.privatemessage.MessageCallback
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.ui.callback.MessageNavigator

@Deprecated(message = "已改版")
open class BlockViewHolder(
    view: View,
    val referrer: String,
    val presenter: MessageCallback
) : BaseViewHolder(view) {

    fun bindUserInfo(item: UserInfo?) {
        // A null item binds nothing, so the row keeps whatever an earlier bind set on it.
        if (item != null) {
            val head = getView<HeadView>(R.id.head)
            head?.bindData(item.midAvatar, item.verified)
            head?.setOnClickListener(MessageClickListener(item, this))
            // Falls back to the uid when nickname is null.
            setText(R.id.name, item.nickname ?: item.uid)
            // Visibility is set on every branch, so a recycled row that showed an icon hides it
            // for any other value, such as 0.
            when(item.sexual){
                1->{
                    setImageResource(R.id.sexual, R.drawable.icon_info_male)
                    setVisible(R.id.sexual, true)
                }
                2->{
                    setImageResource(R.id.sexual, R.drawable.icon_info_female)
                    setVisible(R.id.sexual, true)
                }
                else ->{
                    setVisible(R.id.sexual, false)
                }
            }
            val unblock = getView<TextView>(R.id.unblock)
            // A new listener is made on each bind so it holds this item, not the one an earlier
            // bind gave the recycled row.
            unblock.setOnClickListener(UnblockClickListener(item, this))
        }
    }

    private class MessageClickListener(
        val item: UserInfo,
        val holder: BlockViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            ServiceLocator.get(MessageNavigator::class.java)
                .openUserProfile(holder.itemView.context, item.uid, holder.referrer)
        }
    }

    private class UnblockClickListener(
        val item: UserInfo,
        val holder: BlockViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.presenter.onMessage(item.uid)
        }
    }
}
