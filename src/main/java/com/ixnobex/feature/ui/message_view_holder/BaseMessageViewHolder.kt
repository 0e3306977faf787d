/*
 * Binds the parts that every chat message row shares: avatar, time, retry and select widgets,
 * long-press selection and an optional debug label. Subclasses call bind first, then fill in their
 * own content, and may use bindStatus and toggleSelection. Selection state lives in the Selectable
 * presenter; the holder reads it and forwards clicks. Holders are recycled, so each bind resets
 * listeners, tags and visibility.
 */
package com.ixnobex.feature.ui.message_view_holder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.ui.DebugFlags
import com.ixnobex.feature.ui.Selectable
import com.ixnobex.feature.ui.TimeFormatter
import com.ixnobex.feature.ui.callback.ISPMessage
import com.ixnobex.feature.ui.view.LongClickConstraintlayout
import com.ixnobex.library.base.imageloader.ImageLoaderHolder

open class BaseMessageViewHolder(view: View) : BaseViewHolder(view),
    LongClickConstraintlayout.OnLongClickListener {
    /**
     * Copied on each bind. onLongClick and toggleSelection read it, so it must match the adapter's
     * current mode.
     */
    private var selectMode: Boolean = false
    /**
     * Assigned by bind. Because it is lateinit, reading it before the first bind throws.
     */
    lateinit var selectPresenter: Selectable<BaseMessageEntity>
    lateinit var referrer: String
    /**
     * A long-press enters selection by selecting the entity stored in the view's tag, which bind
     * sets on itemView. It is ignored while select mode is already on.
     */
    override fun onLongClick(v: View?) {
        if (!selectMode)
            selectPresenter.select(v?.tag as BaseMessageEntity)
    }

    /**
     * Mode, presenter and referrer are stored even when entity is null. In that case the row's
     * views keep whatever the previous bind left.
     */
    fun bind(
        entity: BaseMessageEntity?,
        selectMode: Boolean,
        selectPresenter: Selectable<BaseMessageEntity>,
        refer: String
    ) {
        this.selectMode = selectMode
        this.selectPresenter = selectPresenter
        this.referrer = refer
        entity?.run {
            bindHead(this)
            // Some layouts lack the time or retry view, so each optional view is checked before
            // use.
            if(getView<View?>(R.id.time) != null) {
                setText(R.id.time, TimeFormatter.formatTime(itemView.context, time))
            }

            // In BaseViewHolder, setGone(id, false) removes a view and setGone(id, true) shows it.
            // The default state therefore hides retry and shows time, and the image row shows
            // retry again for failed sends.
            if (getView<View?>(R.id.retry) != null) setGone(R.id.retry, false)
            if (getView<View?>(R.id.time) != null) setGone(R.id.time, true)

            // In select mode the whole row toggles selection on tap and the check icon reflects
            // the presenter. Otherwise the select box is removed and long-press is wired instead.
            if (selectMode) {
                setVisible(R.id.select, true)
                updateSelectIcon(selectPresenter, entity)
                itemView.setOnClickListener { toggleSelection(entity) }
            } else {
                setGone(R.id.select, false)
                // onLongClick reads the entity back from this tag.
                itemView.tag = entity
                (itemView as? LongClickConstraintlayout)?.setLongClickListener(this@BaseMessageViewHolder)
            }
            // The label is created once per holder and reused. Adding it requires itemView to be a
            // ViewGroup. When debugging is off, the label is only hidden.
            if(DebugFlags.isDebugEnabled()){
                if(debugInfoView == null){
                    debugInfoView = TextView(itemView.context)
                    debugInfoView?.setBackgroundColor(Color.parseColor("#20000000"))
                    debugInfoView?.setTextColor(Color.WHITE)
                    (itemView as ViewGroup).addView(debugInfoView)
                }
                debugInfoView?.text = "msgId=${entity.msgId},seqId=${entity.seqId},sourceId=${entity.sourceId}"
            } else {
                debugInfoView?.visibility = View.GONE
            }
        }
    }

    private var debugInfoView:TextView? = null

    /**
     * Flips the entity between selected and deselected through the presenter. Outside select mode
     * it does nothing, so subclasses can call it from any click.
     */
    protected fun toggleSelection(entity: BaseMessageEntity) {
        if(selectMode){
            if (selectPresenter.isSelected(entity)) {
                selectPresenter.deselect(entity)
            } else {
                selectPresenter.select(entity)
            }
        }
    }

    private fun updateSelectIcon(selectPresenter: Selectable<BaseMessageEntity>, entity: BaseMessageEntity) {
        if (selectPresenter.isSelected(entity)) {
            setImageResource(R.id.select, R.drawable.language_choice_icon_selected)
        } else {
            setImageResource(R.id.select, R.drawable.notification_icon_nocheck)
        }
    }

    /**
     * Without a sender, the avatar falls back to the gray head image and its click listener is
     * cleared, so a recycled row cannot open the previous sender's profile.
     */
    protected fun bindHead(entity: BaseMessageEntity) {
        val user = entity.from
        getView<ImageView>(R.id.head)?.run {
            if (user != null) {
                setOnClickListener {
                    // The navigator and referrer are read at tap time, so the referrer is the one
                    // from the latest bind.
                    val navigator = ServiceLocator.get(ISPMessage::class.java)
                    navigator.openUserProfile(itemView.context, user.uid, referrer)
                }
                ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(
                    context,
                    this,
                    user.getMidAvatar(),
                    R.drawable.img_head_gray
                )
            } else {
                setOnClickListener(null)
                setImageResource(R.drawable.img_head_gray)
            }
        }
    }

    /**
     * Shows the status icon and maps each status to a drawable. SendFail and Sending share the
     * waiting icon, and any other status keeps the previous image. A layout without a status view
     * is tolerated.
     */
    protected fun bindStatus(entity: BaseMessageEntity) {
        getView<ImageView>(R.id.status).run {
            this?.visibility = View.VISIBLE
            when (entity.status) {
                MessageStatus.Read -> this?.setImageResource(R.drawable.massage_icon_read)
                MessageStatus.Sent -> this?.setImageResource(R.drawable.massage_icon_send)
                MessageStatus.Received -> this?.setImageResource(R.drawable.massage_icon_unread)
                MessageStatus.SendFail -> {
                    this?.setImageResource(R.drawable.massage_icon_wait)
                }
                MessageStatus.Sending -> {
                    this?.setImageResource(R.drawable.massage_icon_wait)
                }
                else -> {}
            }
        }
    }
}
