/*
 * Binds recent chat users into rows of the layout the adapter is given: each row's HeadView gets
 * the user's avatar and verified flag, and the username text view gets the nickname.
 */
package com.lanreza.starhalo.ui.tag

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.ixnobex.feature.publish.ISPIMRecentChatUserGetter
import com.lanreza.starhalo.R

class RecentUserAdapter(layoutResId: Int) :BaseQuickAdapter<ISPIMRecentChatUserGetter.SortableUserInfo, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: ISPIMRecentChatUserGetter.SortableUserInfo?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder?, item: ISPIMRecentChatUserGetter.SortableUserInfo?) {

        // A null holder or item leaves the row as it was, with no data bound.
        if (helper == null || item == null) {
            return
        }

        val headView = helper.getView<HeadView>(R.id.ivAvatar)
        headView.bindData(item.midAvatar, item.verified)

        helper.setText(R.id.tvUsername, item.nickname)
    }
}
