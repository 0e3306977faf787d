/*
 * Binds a text message row. After the shared base binding and the status icon, it puts the content
 * into a link-aware text view that detects web URLs. Web link taps open through the ISPMessage
 * navigator outside select mode and toggle selection inside it. Phone and mail links do nothing.
 */
package com.ixnobex.feature.ui.message_view_holder

import android.text.util.Linkify
import android.view.View
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.ui.Selectable
import com.ixnobex.feature.ui.callback.ISPMessage
import com.ixnobex.library.base.widget.textview.QMUILinkTextView

open class TextMessageViewHolder(view: View) : BaseMessageViewHolder(view) {

    open fun bindText(entity: TextMessageEntity?, selectMode: Boolean, selectPresenter: Selectable<BaseMessageEntity>, refer: String) {
        entity?.run {
            super.bind(this, selectMode, selectPresenter, refer)
            bindStatus(this)

            // The link listener is replaced on every bind, so it captures this bind's entity and
            // selectMode.
            getView<QMUILinkTextView>(R.id.content)?.run {
                this.setAutoLinkMaskCompat(Linkify.WEB_URLS)
                this.setNeedForceEventToParent(true)
                this.setOnLinkClickListener(object : QMUILinkTextView.OnLinkClickListener {
                    override fun onWebUrlLinkClick(link: String?) {
                        if(selectMode) {
                            toggleSelection(entity)
                        } else {
                            if (itemView.context != null && link != null) {
                                ServiceLocator.get(ISPMessage::class.java).openLink(
                                    itemView.context,
                                    link
                                )
                            }
                        }
                    }

                    override fun onTelLinkClick(link: String?) {

                    }

                    override fun onMailLinkClick(link: String?) {

                    }
                })

                // An autolink mask takes effect when text is set, so the content is assigned after
                // the mask.
                this.text = content
            }
        }
    }
}
