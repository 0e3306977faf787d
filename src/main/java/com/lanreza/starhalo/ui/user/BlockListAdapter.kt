/*
 * Lists blocked users. Each row inflates block_item into a BlockViewHolder instead of using the
 * zero layout id given to the base adapter, and each bind is passed on to that holder, which
 * carries the referrer and presenter its click handlers use.
 */
package com.lanreza.starhalo.ui.user

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.BlockUserEntity

class BlockListAdapter(private val mReferrer: String, private val mPresenter: BlockListPresenter) :
    BaseQuickAdapter<BlockUserEntity, BaseViewHolder>(0) {

    override fun convert(holder: BaseViewHolder, item: BlockUserEntity?) {
        // A null item binds nothing.
        holder.bindBlockUser(item)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BlockViewHolder(getItemView(R.layout.block_item, parent), mReferrer, mPresenter)
    }

    protected fun BaseViewHolder.bindBlockUser(item: BlockUserEntity?) {
        // Holders of any other type are left unbound.
        if (this is BlockViewHolder) {
            bindUser(item)
        }
    }
}
