/*
 * Binds one blocked user to a row. Tapping the avatar opens that user's profile, and tapping the
 * unblock button asks the presenter to unblock the uid; both pass the row's referrer. Both click
 * listeners are created again on each bind, so a recycled row acts on the user it now shows.
 */
package com.lanreza.starhalo.ui.user

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.BlockUserEntity

open class BlockViewHolder(
    itemView: View,
    val referrer: String,
    val presenter: BlockListPresenter
) : BaseViewHolder(itemView) {

    fun bindUser(item: BlockUserEntity?) {
        // A null item leaves the row untouched, including any listeners from an earlier bind.
        item?.let {
            getView<HeadView>(R.id.head)?.let {
                it.bindData(item.avatar_url, 0)
                it.setOnClickListener(OnAvatarClickListener(item, this))
            }
            // The uid is shown when the nickname is null.
            setText(R.id.name, item.nickname ?: item.uid)
            when (item.sexual) {
                "1" -> {
                    setImageResource(R.id.sexual, R.drawable.icon_me_male)
                    setVisible(R.id.sexual, true)
                }
                "2" -> {
                    setImageResource(R.id.sexual, R.drawable.icon_me_femal)
                    setVisible(R.id.sexual, true)
                }
                else -> {
                    // The icon is hidden for any other value, so a recycled row does not keep the
                    // icon of the user it showed before.
                    setVisible(R.id.sexual, false)
                }
            }
            getView<TextView>(R.id.unblock).setOnClickListener(OnUnblockClickListener(item, this))
        }
    }

    private class OnAvatarClickListener(val item: BlockUserEntity, val vh: BlockViewHolder) :
        View.OnClickListener {

        override fun onClick(v: View) {
            UserProfileFragment.open(vh.itemView.context as Activity, item.uid, vh.referrer)
        }
    }

    private class OnUnblockClickListener(val item: BlockUserEntity, val vh: BlockViewHolder) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            vh.presenter.unblockUser(item.uid, vh.referrer)
        }
    }
}
