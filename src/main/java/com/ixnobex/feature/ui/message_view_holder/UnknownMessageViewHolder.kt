/*
 * Binds a row for an unknown message entity. It applies the shared base binding and puts a fixed
 * localized placeholder string in the content view; nothing else from the entity is shown.
 */
package com.ixnobex.feature.ui.message_view_holder

import android.view.View
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.UnknownMessageEntity
import com.ixnobex.feature.ui.Selectable
import com.ixnobex.library.base.widget.textview.QMUILinkTextView

class UnknownMessageViewHolder(view: View) : BaseMessageViewHolder(view) {

    fun bindUnknown(
        entity: UnknownMessageEntity?,
        selectMode: Boolean,
        selectPresenter: Selectable<BaseMessageEntity>,
        refer: String
    ) {
        entity?.let {
            super.bind(it, selectMode, selectPresenter, refer)
            val contentView = getView<QMUILinkTextView>(R.id.content)
            contentView?.run {
                // A missing context yields empty text.
                this.text = itemView.context?.getString(R.string.default_unknown_message) ?: ""
            }
        }
    }
}
