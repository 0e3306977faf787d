/*
 * Binds notice rows (replies, comments, likes, follows and other notice types) from NoticeEntity
 * items into the message_item_msg layout, and turns taps on them into navigation events and
 * analytics. bindItem fills the avatar, name, cover, a spanned body and a time line, and
 * buildContent, buildMessageText and buildLikeText assemble that body with inline icons. The
 * adapter registers itself as its own item and child click listener, so taps on a row or on its
 * cover, avatar, text or follow views arrive at onItemClick and onItemChildClick. Those handlers
 * post UiEvent values to the "key_message_event" LiveEventBus channel or call services from
 * ServiceLocator, and they log "notify_view_detail" with the referer given at construction.
 */
package com.ixnobex.feature.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.NoticeType
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.ui.callback.ISPMessage
import com.ixnobex.feature.ui.callback.UserActionCallback
import com.ixnobex.feature.ui.event.UiEvent
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.TimeUtils
import com.ixnobex.library.base.widget.textview.QMUISpanTouchFixTextView
import com.ixnobex.library.base.widget.textview.span.CenteredImageSpan
import com.ixnobex.library.base.widget.textview.span.ColorClickableSpan
import skin.support.content.res.SkinCompatResources

/**
 * pageReferer is sent as the referer of each notify_view_detail log and is passed to the follow
 * action.
 */
class NoticeListAdapter(
        context: Context, private val pageReferer: String
) : BaseQuickAdapter<NoticeEntity, BaseViewHolder>(R.layout.message_item_msg), BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {

    private val imgColor = SkinCompatResources.getColor(context, R.color.base_txt_img)
    /**
     * The AND keeps the RGB bits and caps alpha at 0x40, so an opaque 0xFF336699 becomes
     * 0x40336699, about 25% opacity, as a faded variant of imgColor.
     */
    private val imgColorFaded = SkinCompatResources.getColor(context, R.color.base_txt_img) and 0x40ffffff
    private val titleColor = SkinCompatResources.getColor(context, R.color.base_txt_title)
    /**
     * The literal 0x90ffffff exceeds the Int range, so it is a Long and needs toInt(). The mask
     * caps alpha at 0x90, so 0xFF202020 becomes 0x90202020.
     */
    private val titleColorFaded = SkinCompatResources.getColor(context, R.color.base_txt_title) and 0x90ffffff.toInt()

    /**
     * The adapter listens to its own clicks, so callers need no extra wiring before taps work.
     */
    init {
        this.onItemChildClickListener = this
        this.onItemClickListener = this
    }

    override fun convert(helper: BaseViewHolder, item: NoticeEntity?) {
        bindItem(helper, item)
    }

    protected open fun bindItem(helper: BaseViewHolder, item: NoticeEntity?) {
        // A null item leaves the recycled holder showing whatever it was last bound to.
        item ?: return

        val actualData = item.actualData
        val user = actualData?.userinfo
        // Each branch below sets both the avatar and the name, so a reused holder never keeps the
        // previous row's user.
        val headView = helper.getView<HeadView>(R.id.ivAvatar)

        // A guest gets the gray placeholder avatar, and the guest_user string is used whenever
        // there is no user or the nickname is null or empty.
        if (item.actualData?.userinfo_is_guest == true) {
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(mContext, headView, user?.avatar ?: "", R.drawable.img_head_gray)
            if (user != null) {
                if (!user.nickname.isNullOrEmpty()) {
                    helper.setText(R.id.tvUsername, user.nickname)
                } else {
                    helper.setText(R.id.tvUsername, R.string.guest_user)
                }
            } else {
                helper.setText(R.id.tvUsername, R.string.guest_user)
            }
        } else if (user != null) {
            headView.bindData(user.getMidAvatar(), user.verified)
            helper.setText(R.id.tvUsername, user.nickname)
        } else {
            headView.bindData(R.color.base_bg_accent)
            helper.setText(R.id.tvUsername, "")
        }

        val coverImg = helper.getView<ImageView>(R.id.ivCover)
        val coverView = helper.getView<View>(R.id.cardView)
        val cover = item.actualData?.cover
        // The cover card is hidden when there is no data or the cover is empty, and it is shown
        // again otherwise, because holders are reused.
        if (item.actualData == null || cover.isNullOrEmpty()) {
            coverView.visibility = View.GONE
        } else {
            coverView.visibility = View.VISIBLE
            loadCover(coverImg, cover)
        }

        val content = helper.getView<QMUISpanTouchFixTextView>(R.id.tvText)
        content.setMovementMethodDefault()
        // A null result from buildContent clears any earlier text.
        content.text = buildContent(item)

        helper.setText(R.id.tvTime, buildTimeText(item))

        // Taps on these four children are routed to onItemChildClick instead of onItemClick.
        helper.addOnClickListener(R.id.ivCover, R.id.ivAvatar, R.id.tvText, R.id.tvFollow)

        val tvFollow = helper.getView<TextView>(R.id.tvFollow)
        // hideFollowView hides the follow button for every item.
        hideFollowView(item, tvFollow)
    }

    private fun buildContent(item: NoticeEntity): CharSequence? {
        // Comment and reply notices get a spanned body, like notices get an icon plus a fixed
        // phrase, and follows get a fixed string. Any other type shows its raw text, or "unknown
        // message!" when that text is null or empty.
        val actualData = item.actualData ?: return null
        return when (item.noticeType) {
            NoticeType.COMMENT_REPLY, NoticeType.CONTENT_COMMENT  -> buildMessageText(actualData)
            NoticeType.CONTENT_UP -> buildLikeText(mContext.resources.getString(R.string.like_post))
            NoticeType.COMMENT_UP -> buildLikeText(mContext.resources.getString(R.string.like_comment))
            NoticeType.FOLLOWED -> mContext.resources.getString(R.string.started_following_you)
            else -> actualData.text.let { if (it.isNullOrEmpty()) "unknown message!" else it }
        }
    }

    /**
     * Builds "reply_to <bold name> :" only when replyto is set, then the text. When img is
     * present, it adds " [img] IMAGE", where the "[img]" tag is drawn as an icon.
     */
    private fun buildMessageText(item: NoticeEntity.NoticeActualData): SpannableStringBuilder {
        val spb = SpannableStringBuilder()
        if (item.replyto != null) {
            spb.append(mContext.getString(R.string.reply_to))
            spb.append(" ")
            item.replyto!!.nickname?.let { spb.append(buildReplyName(it, item.replyto)) }
            spb.append(" :")
        }
        spb.append(item.text)
        if (item.img != null) {
            spb.append(" ")
            // start marks the position of the "[img]" tag, so the image span replaces exactly
            // those five characters and the clickable span later runs from the icon to the end of
            // " IMAGE".
            val start = spb.length
            val tag = "[img]"
            spb.append(tag)

            val image = mContext.resources.getDrawable(R.drawable.base_icon_image)
            image.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
            spb.setSpan(CenteredImageSpan(image, -100), start, start + tag.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            spb.append(" IMAGE")
            // Tapping the icon or the IMAGE label posts a UiEvent that carries img.
            spb.setSpan(object : ColorClickableSpan(imgColor, imgColor, 0, imgColorFaded) {
                override fun onSpanClicked(span: View) {
                    LiveEventBus.get().with("key_message_event").setValue(UiEvent.create(item.img))
                }
            }, start, spb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        return spb
    }

    /**
     * The "[img]" placeholder at index 0 is drawn as the liked icon, followed by a space and msg.
     */
    private fun buildLikeText(msg: String): CharSequence {
        val spb = SpannableStringBuilder()
        val tag = "[img]"
        spb.append(tag)

        val image = mContext.resources.getDrawable(R.drawable.base_icon_liked)
        image.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
        spb.setSpan(CenteredImageSpan(image, -100), 0, tag.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spb.append(" ")
        spb.append(msg)
        return spb
    }

    /**
     * Gives the nickname the title colors through ColorClickableSpan and a bold style across its
     * full length. The click handler does nothing.
     */
    private fun buildReplyName(name: String, user: UserInfo?): SpannableString {
        val nickname = SpannableString(name)
        nickname.setSpan(object : ColorClickableSpan(titleColor, titleColorFaded, 0, 0) {
            override fun onSpanClicked(span: View) {
            }
        }, 0, nickname.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        nickname.setSpan(StyleSpan(Typeface.BOLD), 0, nickname.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return nickname
    }

    /**
     * Reply and comment notices prefix the relative time with a phrase, and all other types show
     * only the relative time of tm.
     */
    private fun buildTimeText(item: NoticeEntity): CharSequence {
        val text = when (item.noticeType) {
            NoticeType.COMMENT_REPLY -> {
                mContext.getString(R.string.replied_to_your_comment) + " " + TimeUtils.getTimeAgo(mContext, item.tm)
            }
            NoticeType.CONTENT_COMMENT -> {
                mContext.getString(R.string.commented_on_your_post) + " " + TimeUtils.getTimeAgo(mContext, item.tm)
            }
            else -> {
                TimeUtils.getTimeAgo(mContext, item.tm)
            }
        }
        return text
    }

    /**
     * Returns silently when the row or its data is null.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = getItem(position) as NoticeEntity? ?: return
        val actualData = item.actualData ?: return
        // A cover tap opens the content without a comment id and logs item_src "post".
        if (view.id == R.id.ivCover) {
            sendCommentEvent(actualData.vid, actualData.ctype, null)
            EventLogger.event("notify_view_detail")
                    .addParam("item_id", actualData.vid)
                    .addParam("referer", pageReferer)
                    .addParam("message_id", item.chatId)
                    .addParam("item_src", "post")
                    .addParam("item_type", item.noticeType.typeStr)
                    .send()
        } else if (view.id == R.id.ivAvatar) {
            // The profile is opened only when the user is not marked as a guest. A null
            // userinfo_is_guest counts as not a guest.
            if (actualData.userinfo_is_guest != true) {
                openUserProfile(actualData.userinfo)
            }
        } else if (view.id == R.id.tvText) {
            // A text tap behaves like a tap on the whole row, including the "comment" log in
            // onItemClick.
            onItemClick(adapter, view, position)
        } else if (view.id == R.id.tvFollow) {
            val call = ServiceLocator.get(UserActionCallback::class.java)
            // The button stays disabled until onSuccess runs, which blocks repeated follow
            // requests while one is pending.
            view.isEnabled = false
            call.onUserAction(actualData.userinfo, pageReferer, object : UserActionCallback.ResultCallback {
                override fun onSuccess() {
                    view.isEnabled = true
                }

                // On any result, success or not, the follow view is hidden.
                override fun onResult(ok: Boolean) {
                    hideFollowView(item, view as TextView)
                }

            })
        }
    }

    private fun openUserProfile(user: UserInfo?) {
        if (user == null) return
        // No profile event is posted for this one fixed uid.
        if (user.uid == "23731535") {
            return
        }
        LiveEventBus.get().with("key_message_event").setValue(UiEvent.create(user))
    }

    /**
     * Without a vid nothing is posted, and the same guard applies in sendReplyEvent.
     */
    private fun sendCommentEvent(vid: String?, type: String?, cid: String?) {
        vid ?: return
        LiveEventBus.get().with("key_message_event").setValue(UiEvent.create(vid, type, cid))
    }

    private fun sendReplyEvent(vid: String?, type: String?, cid: String?, replyTo: String?) {
        vid ?: return
        LiveEventBus.get().with("key_message_event").setValue(UiEvent.create(vid, type, cid, replyTo))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = getItem(position) as NoticeEntity? ?: return
        val actualData = item.actualData ?: return
        // CONTENT_COMMENT opens the comment thread, or the reply thread when refroot is set.
        // COMMENT_REPLY navigates only when refroot exists. Like and NOTICE_INFO notices follow
        // the deeplink, FOLLOWED opens the profile and CONTENT_REVIEW opens the content.
        when (item.noticeType) {
            NoticeType.CONTENT_COMMENT -> {
                if (actualData.refroot.isNullOrEmpty()) {
                    sendCommentEvent(actualData.vid, actualData.ctype, actualData.cid)
                } else {
                    sendReplyEvent(actualData.vid, actualData.ctype, actualData.cid, actualData.refroot)
                }
            }
            NoticeType.COMMENT_REPLY -> {
                if (!actualData.refroot.isNullOrEmpty()) {
                    sendReplyEvent(actualData.vid, actualData.ctype, actualData.cid, actualData.refroot)
                }
            }
            NoticeType.COMMENT_UP -> {
                openDeeplink(actualData)
            }
            NoticeType.CONTENT_UP -> {
                openDeeplink(actualData)
            }
            NoticeType.FOLLOWED -> {
                openUserProfile(actualData.userinfo)
            }
            NoticeType.CONTENT_REVIEW -> {
                sendCommentEvent(actualData.vid, actualData.ctype, null)
            }
            NoticeType.NOTICE_INFO -> {
                openDeeplink(actualData)
            }
            else -> {
            }
        }

        // The log is sent for every type with data, including types that navigate nowhere.
        EventLogger.event("notify_view_detail")
                .addParam("item_id", actualData.vid)
                .addParam("referer", pageReferer)
                .addParam("message_id", item.chatId)
                .addParam("item_src", "comment")
                .addParam("item_type", item.noticeType.typeStr)
                .send()
    }

    private fun openDeeplink(item: NoticeEntity.NoticeActualData) {
        // A null deeplink does nothing. Otherwise the deeplink is handed to the ISPMessage
        // service.
        item.deeplink?.let {
            val navigator = ServiceLocator.get(ISPMessage::class.java)
            navigator.openUserCard(mContext, it)
        }
    }

    private fun hideFollowView(item: NoticeEntity?, button: TextView) {
        // The item is not consulted, so the button is always hidden.
        button.visibility = View.GONE
    }

    /**
     * Reads a color from a cover url containing "sh/pic/color/<hex>"; returns 0 if there is none.
     */
    private fun parseColor(colorUrl: String?): Int {
        // For "a/sh/pic/color/ff0000?w=1", the query is cut at "?", the text after the last "/" is
        // "ff0000", and the result is Color.parseColor("#ff0000") = 0xFFFF0000.
        if (colorUrl.isNullOrEmpty()) { return 0 }
        var color = colorUrl!!
        if (!color.contains("sh/pic/color/")) { return 0 }
        // A hex that Color.parseColor rejects throws, and the catch turns that into 0.
        try {
            if (color.contains("?")) {
                color = color.split("?")[0]
            }
            val pos = color.lastIndexOf("/") + 1
            val sub = color.substring(pos)
            return Color.parseColor("#$sub")
        } catch (e: Exception) {
            return 0
        }
    }

    private fun loadCover(iv: ImageView?, url: String?) {
        if (iv == null || url == null) return
        val color = parseColor(url)
        // A URL with a parsed color fills the cover with that solid color and skips the image
        // load. A color that parses to 0 is treated as none, so the URL is loaded as an image.
        if (color != 0) {
            iv.setImageDrawable(ColorDrawable(color))
            return
        }

        ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(iv.context, iv, url, R.color.base_bg_accent)
    }
}
