/*
 * Shows blocked users as rows. Each BlockViewHolder is built from the block_item layout and given
 * the referrer and MessageCallback passed to the public constructor. convert only forwards each
 * UserInfo to the holder's own binding.
 */
package com.ixnobex.feature.ui

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.privatemessage.MessageCallback
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.UserInfo

@Deprecated(message = "已改版")
class BlockListAdapter protected constructor() : BaseQuickAdapter<UserInfo, BaseViewHolder>(0) {

    /**
     * Only this constructor sets the two private lateinit fields. An instance made through the
     * protected no-argument constructor leaves them unset, so creating a row would throw
     * UninitializedPropertyAccessException.
     */
    constructor(referrer: String, presenter: MessageCallback) : this() {
        this.referrer = referrer
        this.presenter = presenter
    }

    /**
     * Set by the constructor that takes it, before the first view holder is created, because
     * onCreateDefViewHolder passes it on.
     */
    private lateinit var referrer: String

    private lateinit var presenter: MessageCallback

    override fun convert(helper: BaseViewHolder, item: UserInfo?) {
        bindUserInfo(helper, item)
    }

    override fun onCreateDefViewHolder(viewGroup: ViewGroup?, i: Int): BaseViewHolder? {
        return BlockViewHolder(
            getItemView(
                R.layout.block_item,
                viewGroup
            ), referrer, presenter
        )
    }

    /**
     * Binds only when the holder is a BlockViewHolder; any other holder is left untouched.
     */
    protected fun bindUserInfo(helper: BaseViewHolder?, item: UserInfo?) {
        if (helper is BlockViewHolder) {
            helper.bindUserInfo(item)
        }
    }
}
