/*
 * Renders the first attachment of a feed post as a card and replaces its media area with an
 * end-of-playback overlay on request. The constructor caches the child views, and bindPost then
 * picks icons, labels and visibility by attachment type. It fills the thumbnail with either a
 * solid colour or an image loaded through the shared loader, sets the thumbnail's aspect ratio and
 * drops any overlay left from an earlier bind. showCompleteView and setControlsVisible read the
 * post stored by bindPost, so they must run after at least one bindPost. Card taps, replay taps
 * and media-ready events all go out through OnAttachActionListener.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixnobex.feature.base.host.entity.UserEntity
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.library.base.widget.textview.QMUISpanTouchFixTextView
import com.lanreza.starhalo.R
import com.lanreza.starhalo.getColorCompat
import com.lanreza.starhalo.getDrawableCompat
import com.lanreza.starhalo.account.UserManager
import com.lanreza.starhalo.common.CommonFlags
import com.lanreza.starhalo.entity.AttachmentEntity
import com.lanreza.starhalo.entity.BaseContentEntity
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.helper.LoginHelper
import com.lanreza.starhalo.helper.ShareHelper
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.ShareAnimationController.ActionPresenter
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener
import com.lanreza.starhalo.ui.upload.richtext.RichTextHelper
import com.lanreza.starhalo.ui.user.FollowHelper
import com.lanreza.starhalo.ui.user.UserProfileFragment
import com.lanreza.starhalo.ui.widget.DownloadProgressView
import com.lanreza.starhalo.utils.AppUtils
import com.lanreza.starhalo.utils.ScreenUtil

/**
 * Passes its arguments to BaseAttachViewHolder, whose rootView, parentView, context and
 * statKeyProvider are used throughout; it also acts as the click listener for the text and
 * thumbnail views.
 */
class PostMediaAttachView(
    context: Context,
    parentView: ViewGroup,
    statKeyProvider: StatKeyProvider,
    actionPresenter: ActionPresenter,
    postCallbacks: PostActionListener?
) : BaseAttachViewHolder(context, parentView, statKeyProvider, postCallbacks), View.OnClickListener {

    private lateinit var textPost: QMUISpanTouchFixTextView
    private lateinit var playIcon: ImageView
    private lateinit var infoView: TextView
    private lateinit var postViews: TextView
    private lateinit var lineView: View
    private lateinit var recommendView: View
    private lateinit var thumbView: ImageView
    private lateinit var container: FrameLayout
    /**
     * Overlay currently inside container, or null when none is shown; each bindPost removes it so
     * a reused holder never keeps an old one.
     */
    private var completeView: View? = null
    /**
     * Set only by bindPost; being lateinit, reading it before the first bind throws.
     */
    private lateinit var post: PostEntity
    /**
     * Receives item clicks and the media-ready signal; every call site checks it for null first.
     */
    var listener: OnAttachActionListener? = null
    /**
     * Handed to ShareHelper by the share and download buttons of the end overlay.
     */
    val actionPresenter: ActionPresenter

    init {
        this.actionPresenter = actionPresenter
        // bindViews reads from rootView provided by the base class, so it runs here, before any
        // bindPost call can touch the cached fields.
        bindViews(rootView)
    }

    override fun getLayoutResId(): Int {
        return R.layout.view_post_video_image_attach
    }

    /**
     * Caches the views and wires clicks; taps on the text or thumbnail go through onClick, and
     * taps elsewhere on the root go straight to the listener, so both paths end in onItemClick.
     */
    fun bindViews(view: View) {
        postViews = view.findViewById(R.id.tv_view_count)
        textPost = view.findViewById(R.id.tvTextPost)
        playIcon = view.findViewById(R.id.iv_play)
        infoView = view.findViewById(R.id.tv_info)
        recommendView = view.findViewById(R.id.tv_recommend)
        thumbView = view.findViewById(R.id.iv_thumb)
        container = view.findViewById(R.id.fl_container)
        lineView = view.findViewById(R.id.vLine)
        textPost.setOnClickListener(this)
        // Same view as thumbView; its clicks reach onClick below.
        view.findViewById<View>(R.id.iv_thumb).setOnClickListener(this)

        //整个item点击
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    listener!!.onItemClick(v)
                }
            }
        })
    }

    /**
     * A null post is ignored and the card keeps its previous content. Only the first attachment is
     * shown, and a post without one hides parentView entirely.
     */
    fun bindPost(post: PostEntity?) {
        if (post == null) {
            return
        }
        this.post = post
        val attachmentEntity: AttachmentEntity? = post.attachments?.getOrNull(0)
        if (attachmentEntity == null) {
            parentView.visibility = View.GONE
            return
        }
        // Resets the defaults that individual branches change, because the holder is reused
        // between posts.
        parentView.visibility = View.VISIBLE
        lineView.visibility = View.GONE
        thumbView.visibility = View.VISIBLE
        postViews.setTextColor(postViews.resources.getColorCompat(R.color.white))
        // Builds the count text followed by the localized view word, separated by one space.
        postViews.text = java.lang.String.format(
            "%s %s", FormatUtils.formatCount(
                post.view.toLong()
            ),
            context.resources.getString(R.string.view)
        )
        // The branch is chosen by the attachment's ctype, not by the post's subCtype that
        // isKnownSubType checks.
        when (attachmentEntity.ctype) {
            "text" -> {
                val isRichType: Boolean = PostEntity.isFullTextType(post)
                playIcon.visibility = View.GONE
                infoView.visibility = View.GONE
                postViews.visibility = View.VISIBLE
                // Full-text posts get a grey count with an icon at its intrinsic size; other text
                // posts get a white count with an icon forced to 16×14 dp.
                val viewCountDrawable = postViews.resources.getDrawableCompat(
                    if (isRichType) R.drawable.feed_icon_amount else R.drawable.icon_card_view_eye
                )
                if (isRichType) {
                    viewCountDrawable.setBounds(
                        0, 0, viewCountDrawable.getIntrinsicWidth(),
                        viewCountDrawable.getIntrinsicHeight()
                    )
                } else {
                    viewCountDrawable.setBounds(
                        0, 0,
                        ScreenUtil.dpToPx(postViews.context, 16f),
                        ScreenUtil.dpToPx(postViews.context, 14f)
                    )
                }
                postViews.setCompoundDrawables(viewCountDrawable, null, null, null)
                postViews.setTextColor(
                    postViews.resources.getColorCompat(
                        if (isRichType) R.color.text_color_gray_3 else R.color.white
                    )
                )
                // Full-text posts show only the divider and count; other text posts show the
                // parsed HTML over the thumbnail, with highlight tags tied to the referer.
                if (isRichType) {
                    lineView.visibility = View.VISIBLE
                    textPost.visibility = View.GONE
                    thumbView.visibility = View.GONE
                } else {
                    textPost.visibility = View.VISIBLE
                    thumbView.visibility = View.VISIBLE
                    val source: String = statKeyProvider.referer
                    val text = RichTextHelper.parseHtml(
                        attachmentEntity.text,
                        RichTextHelper.createHighlightTagHandler(context, source)
                    )
                    textPost.setText(text)
                    textPost.setMovementMethodDefault()
                }
            }

            "picture" -> {
                textPost.visibility = View.GONE
                playIcon.visibility = View.GONE
                // The GIF label wins over the long-image test. Long means width/height below 0.8:
                // 600×1000 gives 0.6 and is labelled, 800×1000 gives exactly 0.8 and is not. A
                // zero height yields Infinity or NaN, so the test fails and no label shows.
                if (BaseContentEntity.isGifPictureType(post)) {
                    infoView.visibility = View.VISIBLE
                    infoView.text = "GIF"
                } else if (attachmentEntity.mediaWidth.toFloat() / attachmentEntity.mediaHeight
                    < 0.8f
                ) {
                    infoView.visibility = View.VISIBLE
                    infoView.text = "Long Image"
                } else {
                    infoView.visibility = View.GONE
                }
                postViews.visibility = View.VISIBLE
                val viewCount: Drawable = postViews.resources.getDrawable(R.drawable.icon_card_view_eye)
                viewCount.setBounds(
                    0, 0,
                    ScreenUtil.dpToPx(postViews.context, 16f),
                    ScreenUtil.dpToPx(postViews.context, 14f)
                )
                postViews.setCompoundDrawables(viewCount, null, null, null)
            }

            "gif" -> {
                textPost.visibility = View.GONE
                playIcon.visibility = View.VISIBLE
                infoView.visibility = View.GONE
                postViews.visibility = View.GONE
                playIcon.setImageResource(R.drawable.icon_list_gif)
                postViews.setCompoundDrawables(null, null, null, null)
            }

            "video", "moment" -> {
                textPost.visibility = View.GONE
                playIcon.visibility = View.VISIBLE
                // The info line is the file size and duration separated by two spaces.
                val info = java.lang.String.format(
                    "%s  %s", FormatUtils.formatFileSize(
                        attachmentEntity.fileSize
                    ), FormatUtils.formatDuration(attachmentEntity.videoDuration)
                )
                infoView.visibility = View.VISIBLE
                infoView.text = info
                postViews.visibility = View.VISIBLE
                playIcon.setImageResource(R.drawable.icon_list_play)
                val viewCount: Drawable =
                    postViews.resources.getDrawable(R.drawable.icon_video_view_play)
                // The play-style count icon is narrower than the eye icon: 8×14 dp against 16×14
                // dp.
                viewCount.setBounds(
                    0, 0,
                    ScreenUtil.dpToPx(postViews.context, 8f),
                    ScreenUtil.dpToPx(postViews.context, 14f)
                )
                postViews.setCompoundDrawables(viewCount, null, null, null)
            }

            else -> parentView.visibility = View.GONE
        }
        // text posts draw their background, other types their big image
        val bgUrl = if ("text" == attachmentEntity.ctype) {
            attachmentEntity.background
        } else {
            attachmentEntity.img_big
        }
        // A nonzero colour from the URL skips image loading entirely. Media-ready is posted
        // through ExecutorHolder rather than called inline.
        val color: Int = AppUtils.parseColorFromUrl(bgUrl)
        if (color != 0) {
            thumbView.setImageDrawable(ColorDrawable(color))
            ExecutorHolder.post(object : Runnable {
                public override fun run() {
                    if (listener != null) {
                        listener!!.onMediaReady()
                    }
                }
            })
        } else if (!TextUtils.isEmpty(bgUrl)) {
            val options: RequestOptions = RequestOptions.centerInsideTransform()
                .placeholder(AppUtils.getLightThumbBgColor(0))
            // The flag chooses between full ARGB_8888 decoding and the lighter RGB_565 format for
            // the thumbnail.
            if (CommonFlags.flagTwo) {
                options.format(DecodeFormat.PREFER_ARGB_8888)
            } else {
                options.format(DecodeFormat.PREFER_RGB_565)
            }
            ImageLoaderHolder.getInstance().imageLoader
                .display(
                    AppUtils.findActivity(thumbView),
                    thumbView,
                    bgUrl,
                    null,
                    options,
                    object : RequestListener<Any> {
                        // Returning false lets Glide still deliver the image to thumbView after
                        // the listener is told the media is ready.
                        public override fun onResourceReady(
                            resource: Any,
                            model: Any?,
                            target: Target<Any>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (listener != null) {
                                listener!!.onMediaReady()
                            }
                            return false
                        }

                        // Returning false leaves failure handling to Glide; the listener gets no
                        // notice on failure.
                        public override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Any>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
        }
        applyThumbRatio(attachmentEntity)
        // Drops an overlay from a previous bind; a fresh bind always starts without one.
        removeCompleteView()
    }

    /**
     * Sets a ConstraintLayout ratio string on the thumbnail. The default is 1280/720 ≈ 1.778;
     * moment and text use 1. Picture, gif and video use their media width/height, clamped between
     * a floor and 2. For example, a 1080×1920 video gives 0.5625 and is raised to 1, a 1080×1920
     * picture is raised to 0.8, and a 3000×1000 image is capped at 2. Missing sizes keep 1.778,
     * which already lies within the clamp.
     */
    private fun applyThumbRatio(attachmentEntity: AttachmentEntity) {
        val layoutParams = thumbView.layoutParams as ConstraintLayout.LayoutParams
        var ratioF = 1280f / 720f
        when (attachmentEntity.ctype) {
            "moment" -> {
                ratioF = 1f / 1f
                layoutParams.dimensionRatio = ratioF.toString()
                return
            }

            "picture", "gif", "video" -> {
                if (attachmentEntity.mediaWidth > 0
                    && attachmentEntity.mediaHeight > 0
                ) {
                    ratioF =
                        attachmentEntity.mediaWidth.toFloat() / attachmentEntity.mediaHeight
                }
                // Pictures may be taller than wide, down to 0.8; gif and video never go below
                // square.
                val min =
                    if ("picture" == attachmentEntity.ctype) 0.8f else 1f
                ratioF = Math.max(ratioF, min)
                ratioF = Math.min(ratioF, 2f)
                layoutParams.dimensionRatio = ratioF.toString()
                return
            }

            "text" -> ratioF = 1f / 1f
            else -> layoutParams.dimensionRatio = ratioF.toString()
        }
        layoutParams.dimensionRatio = ratioF.toString()
    }

    /**
     * Showing makes play and info visible whatever the type; recommend and view count appear only
     * for recommended posts. Hiding always hides all four.
     */
    fun setControlsVisible(visible: Boolean) {
        if (post == null) {
            return
        }
        playIcon.visibility = if (visible) View.VISIBLE else View.GONE
        infoView.visibility = if (visible) View.VISIBLE else View.GONE
        recommendView.visibility =
            if (visible) (if (post.isRecommend) View.VISIBLE else View.GONE) else View.GONE
        postViews.visibility =
            if (visible) (if (post.isRecommend) View.VISIBLE else View.GONE) else View.GONE
    }

    /**
     * The overlay is also added here, and showCompleteView clears every child of this container
     * before adding it.
     */
    fun getVideoContainer(): ViewGroup {
        return container
    }

    private fun removeCompleteView() {
        if (completeView != null) {
            container.removeView(completeView)
            completeView = null
        }
    }

    /**
     * Needs an author, otherwise nothing changes. If the viewer already follows the author, or is
     * the author, it shows the replay/share overlay; otherwise it shows the follow prompt. Either
     * way the container is emptied, the overlay added and the card controls hidden.
     */
    fun showCompleteView() {
        if (post == null) return
        val user: UserEntity = post.author ?: return
        if (user.is_following != 0 || user.uid == UserManager.getInstance().uid) {
            completeView = LayoutInflater.from(context).inflate(
                R.layout.view_video_complete_play, container,
                false
            )
            val dpdDownload = completeView!!.findViewById<DownloadProgressView>(R.id.dpvDownload)
            val onClickListener: View.OnClickListener = object : View.OnClickListener {
                public override fun onClick(v: View?) {
                    // The activity is resolved and cast for every tap, including replay, which
                    // does not use it.
                    val activity = AppUtils.findActivity(v) as FragmentActivity
                    when (v?.id) {
                        R.id.tvReplay -> {
                            if (listener != null) {
                                listener!!.onItemClick(v)
                            }
                            // Replay both notifies the listener, like a card tap, and reports the
                            // replay event.
                            FeedReporter().reportVideoListReplay(post, statKeyProvider)
                        }

                        R.id.ivFacebook ->
                            run {
                                ShareHelper.shareToFacebook(
                                    activity, post, statKeyProvider,
                                    null, "video_end", actionPresenter
                                )
                                // This return exits onClick itself, not just the run block.
                                return
                            }

                        R.id.ivWhatApp ->
                            run {
                                ShareHelper.shareToWhatsApp(
                                    activity, post, statKeyProvider,
                                    null, "video_end", actionPresenter
                                )
                                return
                            }

                        R.id.dpvDownload -> {
                            // Found through rootView, which contains the overlay once it has been
                            // added to container below.
                            val download: DownloadProgressView = rootView.findViewById(R.id.dpvDownload)
                            val downloadActivity = AppUtils.findActivity(v) as FragmentActivity
                            ShareHelper.shareOrDownload(
                                downloadActivity, post, statKeyProvider, download,
                                "video_end", actionPresenter
                            )
                        }
                    }
                }
            }
            completeView!!.findViewById<View>(R.id.tvReplay).setOnClickListener(onClickListener)
            completeView!!.findViewById<View>(R.id.ivFacebook).setOnClickListener(onClickListener)
            completeView!!.findViewById<View>(R.id.ivWhatApp).setOnClickListener(onClickListener)
            dpdDownload.setOnClickListener(onClickListener)
            // Gives the download view its post before any tap so it can show that post's state.
            dpdDownload.bindData(post)
        } else {
            completeView = LayoutInflater.from(context).inflate(
                R.layout.view_video_complete_follow, container,
                false
            )
            completeView!!.findViewById<View>(R.id.complete_tvFollow)
                .setOnClickListener(object : View.OnClickListener {
                    // A logged-out tap opens login instead of following.
                    public override fun onClick(v: View) {
                        if (post == null) {
                            return
                        }
                        if (!UserManager.getInstance().isLoggedIn()) {
                            LoginHelper(statKeyProvider.referer, true).login(context)
                            return
                        }
                        val author: UserEntity? = post.getAuthor()
                        // Disabled while the request runs so repeat taps cannot send a second
                        // toggle; success hides the button, and failure re-enables it.
                        v.setEnabled(false)
                        FollowHelper().toggleFollow(
                            author, statKeyProvider.referer,
                            object : FollowHelper.FollowCallback {
                                public override fun onSuccess(isFollow: Boolean) {
                                    v.setVisibility(View.GONE)
                                    // The thank-you toast appears only when the toggle ended in
                                    // following.
                                    if (isFollow) {
                                        ToastUtils.showShortAsync(R.string.thank_you_following)
                                    }
                                }

                                public override fun onFailure() {
                                    v.setEnabled(true)
                                    ToastUtils.showShortAsync(R.string.failed_to_follow)
                                }
                            })
                    }
                })
            completeView!!.findViewById<View>(R.id.complete_user_layout).setOnClickListener(
                object : View.OnClickListener {
                    public override fun onClick(v: View) {
                        openUserProfile(v, user)
                    }
                })
            val headView = completeView!!.findViewById<HeadView>(R.id.complete_header)
            val nickname = completeView!!.findViewById<TextView>(R.id.complete_nickname)
            val followView = completeView!!.findViewById<TextView>(R.id.complete_follow_info)
            nickname.text = user.getNickname()
            val followerCount: Int = user.getFollowers()
            val postCount: Int = user.getAll_post()
            // Hidden when both counts are zero; otherwise, for example, 12 followers and 3 posts
            // read "12 followers · 3 posts" with the localized words.
            if (postCount == 0 && followerCount == 0) {
                followView.visibility = View.GONE
            } else {
                followView.visibility = View.VISIBLE
                followView.text =
                    "" + followerCount + " " + context.getString(R.string.followers) + " " +
                            "\u00b7" + " " + postCount + " " + context.getString(R.string.posts)
            }
            headView.bindData(user.getMidAvatar(), user.getVerified())
            headView.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    openUserProfile(v, user)
                }
            })
            // Replay in the follow layout behaves like replay in the share layout: notify, then
            // report.
            val tvReplay = completeView!!.findViewById<View>(R.id.complete_tvReplay)
            tvReplay.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    if (listener != null) {
                        listener!!.onItemClick(v)
                    }
                    FeedReporter().reportVideoListReplay(post, statKeyProvider)
                }
            })
        }
        // Removes every child, not just an old overlay, so the overlay is the container's only
        // child afterwards.
        container.removeAllViews()
        container.addView(completeView)
        setControlsVisible(false)
    }

    private fun openUserProfile(view: View, user: UserEntity?) {
        UserProfileFragment.open(
            AppUtils.findActivity(view), user,
            statKeyProvider.referer
        )
    }

    /**
     * Only the text and thumbnail ids are forwarded; any other view registered here is ignored.
     */
    public override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvTextPost,
            R.id.iv_thumb ->
                run {
                    if (listener != null) {
                        listener!!.onItemClick(v)
                    }
                    return
                }

            else -> {}
        }
    }

    /**
     * onMediaReady fires once the thumbnail has its colour or its loaded image; onItemClick
     * carries the tapped view from the card, its text, its thumbnail or a replay button.
     */
    interface OnAttachActionListener {
        fun onMediaReady()
        fun onItemClick(view: View?)
    }

    companion object {
        /**
         * Checks the post's subCtype, not the attachment ctype, and accepts exactly the five types
         * bindPost handles; a null post or null subCtype returns false.
         */
        fun isKnownSubType(post: PostEntity?): Boolean {
            if (post == null) {
                return false
            }
            val subCtype: String = post.subCtype ?: return false
            return when (subCtype) {
                "video",
                "picture",
                "gif",
                "moment",
                "text" -> true
                else -> false
            }
        }
    }
}
