/*
 * Base view holder for a nearby-feed post card. It binds a PostEntity into the author header,
 * distance or time line, action counts, hot comments, follow button, debug text, recall label and
 * topic stub. Clicks from many child views go through one listener built in init, which dispatches
 * by view id to more-menu, share, download, repost, follow, comment and profile actions.
 * Subclasses supply openComment and may override isCommentEnabled and createActionPresenter. Every
 * handler needs bind to have stored a non-null post first, and a companion id set shared by all
 * holders links detach to bindHotComments.
 */
package com.lanreza.starhalo.ui.home.nearby.post

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.ixnobex.feature.comment.logic.typekey.CommentTypeKey
import com.ixnobex.feature.comment.publish.OnCommentSendListener
import com.ixnobex.feature.comment.publish.SimpleCommentDialog
import com.ixnobex.feature.comment.publish.entity.CommentEntity
import com.ixnobex.feature.comment.view.ChildCommentView
import com.ixnobex.feature.picture.ui.ImageShowFragment
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.util.TimeUtils
import com.ixnobex.library.base.util.ToastUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.account.UserManager
import com.lanreza.starhalo.common.CommonFlags
import com.lanreza.starhalo.helper.DownloadHelper
import com.lanreza.starhalo.helper.LoginHelper
import com.lanreza.starhalo.helper.ShareHelper
import com.lanreza.starhalo.helper.ContentMoreMenu
import com.lanreza.starhalo.entity.BaseContentEntity
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.ui.base.FragmentContainerActivity
import com.lanreza.starhalo.ui.home.ClickStat
import com.lanreza.starhalo.ui.home.ContentActionPresenter
import com.lanreza.starhalo.ui.home.ShareAnimationController
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.ui.home.nearby.NearbyConfig
import com.lanreza.starhalo.ui.home.nearby.PostContainer
import com.lanreza.starhalo.ui.tag.TopicHomeFragment
import com.lanreza.starhalo.ui.upload.repost.RepostUploadActivity
import com.lanreza.starhalo.ui.user.FollowHelper
import com.lanreza.starhalo.ui.user.UserProfileFragment
import com.lanreza.starhalo.ui.widget.DownloadProgressView
import com.lanreza.starhalo.ui.widget.NicknameTextView
import com.lanreza.starhalo.ui.widget.PostTitleView
import com.lanreza.starhalo.ui.widget.ShareImageView
import com.lanreza.starhalo.ui.widget.superlike.SuperLikeView
import com.lanreza.starhalo.utils.AppUtils
import io.github.prototypez.appjoint.AppJoint
import org.greenrobot.eventbus.EventBus
import java.util.HashSet

/**
 * 帖子卡片（item_post_base_view）的基础 ViewHolder。
 */
abstract class BasePostViewHolder(
    view: View,
    val statKeyProvider: StatKeyProvider,
    private val listType: Int
) : BaseViewHolder(view), PostContainer, PostActionListener {

    /**
     * Reporter for comment-click, like, exposure and source-click events; detach builds its own
     * FeedReporter instead of using this instance.
     */
    val actionHelper = FeedReporter()

    /**
     * Assigned only by bind with a non-null entity, so bind(null) hides the card but leaves the
     * previously bound post in place for later handlers.
     */
    protected var postEntity: PostEntity? = null
        private set

    /** 上报内容点击时使用的来源 */
    private var source: String? = null

    /**
     * Lazy, so the open factory is called on first use rather than in the base constructor, after
     * a subclass's own properties have been initialized.
     */
    private val actionPresenterLazy = lazy { createActionPresenter() }

    /**
     * One presenter is shared by the more menu, share, download, like toggling and view recording,
     * so all of them act through the same instance.
     */
    val actionPresenter: ShareAnimationController.ActionPresenter get() = actionPresenterLazy.value

    /** 附件区 */
    val attachmentContainer: FrameLayout = getView(R.id.attachmentContainer)

    /** 分享按钮图标 */
    val shareImageView: ShareImageView = getView(R.id.iv_share)

    /** 是否展示评论区 */
    open fun isCommentEnabled(): Boolean = true

    /**
     * isTop is true from the comment button, the comment area and the hot-comment rows, and false
     * from the author row and the title; onContentClick passes the playing flag instead.
     */
    protected abstract fun openComment(view: View, isTop: Boolean)

    /**
     * The default presenter is created with the itemView context and the fixed "feed" label.
     */
    open fun createActionPresenter(): ShareAnimationController.ActionPresenter = ContentActionPresenter(itemView.context, "feed")

    /**
     * The id set is static, so an id added by any holder's detach is seen by every holder's
     * bindHotComments for the rest of the process.
     */
    companion object {
        /** 已显示过写评论入口的帖子 id */
        private val writeCommentItemIds: MutableSet<String> = HashSet()

        /** 加载卡片布局 item_post_base_view */
        fun create(context: Context, parentView: ViewGroup?): View =
            LayoutInflater.from(context).inflate(R.layout.item_post_base_view, parentView, false)
    }

    /**
     * A single listener serves every clickable child; each branch reads postEntity at click time,
     * so it acts on whatever post is bound when the tap happens.
     */
    init {
        val backClickListener = View.OnClickListener { v ->
            val entity = postEntity ?: return@OnClickListener
            // A click with a null view, or with no bound post, is ignored.
            when (v?.id ?: return@OnClickListener) {
                // The menu gets the result of resolveSharePost, so a photo-set post is replaced by
                // its share post here, while repost and comment use the post itself.
                R.id.ivMore -> {
                    ContentMoreMenu(
                        AppUtils.findActivity(v) as FragmentActivity,
                        resolveSharePost(entity) as BaseContentEntity,
                        actionPresenter,
                        statKeyProvider
                    ).show()
                }
                R.id.ll_share_count -> {
                    share(AppUtils.findActivity(v) as FragmentActivity, "video_actionbar")
                }
                // The comment button opens comments with isTop true and also reports the click
                // with the current referer and item id.
                R.id.ll_comment -> {
                    openComment(v, true)
                    actionHelper.reportCommentsClick(statKeyProvider.referer, entity.itemId)
                }
                // When canRepost is false, the tap does nothing and gives no feedback; bindCounts
                // disables the repost icon under the same rule.
                R.id.ll_repost -> {
                    if (canRepost()) {
                        RepostUploadActivity.start(
                            AppUtils.findActivity(v),
                            entity as BaseContentEntity,
                            statKeyProvider.referer
                        )
                    }
                }
                R.id.ll_download -> {
                    download("video_actionbar")
                }
                R.id.tvFollow -> {
                    followAuthor(v)
                }
                R.id.user_info_layout, R.id.tvTitle -> {
                    openComment(v, false)
                }
                R.id.comment_layout -> {
                    openComment(v, true)
                }
                // The dialog gets the post's item id, author id and subtype, an empty string and
                // null. A sent comment is pushed into the local entity so the card updates without
                // a reload.
                R.id.write_comment_layout -> {
                    val dialog = AppJoint.service(SimpleCommentDialog.Factory::class.java).create(
                        entity.itemId,
                        entity.authorId,
                        "",
                        null,
                        entity.subCtype,
                        statKeyProvider.referer,
                        object : OnCommentSendListener {
                            override fun onCommentSend(commentEntity: CommentEntity) {
                                // hot_comments may arrive as null, so a list is created before the
                                // first local insert.
                                if (entity.hot_comments == null) {
                                    entity.hot_comments = ArrayList()
                                }
                                // Inserting at index 0 makes the new comment the first of the at
                                // most three rows bindHotComments shows. The count then goes up,
                                // for example from 5 to 6, and both sections are rebound.
                                entity.hot_comments.add(0, commentEntity)
                                entity.comment++
                                bindHotComments()
                                bindCounts()
                            }
                        }
                    )
                    val activity = AppUtils.findActivity(v) as FragmentActivity
                    dialog.show(activity.supportFragmentManager, "InputCommentFragment")
                }
                // The avatar and nickname open the author's profile; a post without an author
                // ignores the tap.
                R.id.nickname, R.id.header -> {
                    val author = entity.author ?: return@OnClickListener
                    UserProfileFragment.open(AppUtils.findActivity(v), author, statKeyProvider.referer)
                }
            }
        }
        // Each id listed here goes to the shared listener; the when block above only acts on these
        // ids.
        getView<View>(R.id.ivMore).setOnClickListener(backClickListener)
        getView<View>(R.id.ll_share_count).setOnClickListener(backClickListener)
        getView<View>(R.id.ll_comment).setOnClickListener(backClickListener)
        getView<View>(R.id.ll_repost).setOnClickListener(backClickListener)
        getView<View>(R.id.ll_download).setOnClickListener(backClickListener)
        getView<View>(R.id.tvFollow).setOnClickListener(backClickListener)
        getView<View>(R.id.comment_layout).setOnClickListener(backClickListener)
        getView<View>(R.id.write_comment_layout).setOnClickListener(backClickListener)
        getView<View>(R.id.user_info_layout).setOnClickListener(backClickListener)
        getView<View>(R.id.nickname).setOnClickListener(backClickListener)
        getView<View>(R.id.header).setOnClickListener(backClickListener)
        getView<View>(R.id.tvTitle).setOnClickListener(backClickListener)
        getView<View>(R.id.comment_layout).setOnClickListener(backClickListener)

        // SuperLikeView reports the requested state; the entity and counters are updated only for
        // a logged-in user.
        val likeView = getView<SuperLikeView>(R.id.likeView)
        likeView.setOnLikeListener(object : SuperLikeView.OnLikeListener {
            override fun onLike(liked: Boolean) {
                val entity = postEntity ?: return
                // When logged out, the work is posted to the view's queue. It starts
                // UserService.init with the referer and restores the display to the opposite of
                // the requested state with the unchanged count, undoing the view's own toggle.
                if (!ServiceLocator.get(UserService::class.java).isLoggedIn()) {
                    // 未登录：先登录，并恢复点赞状态
                    likeView.post {
                        ServiceLocator.get(UserService::class.java).init(view.context, statKeyProvider.referer)
                        setLikeCount(!liked, entity.like)
                    }
                    return
                }
                // setLiked changes the entity first, so the following setLikeCount shows the
                // updated like flag and count.
                setLiked(liked)
                setLikeCount(entity.isIslike, entity.like)
            }
        })
    }

    /**
     * Attachments supplied through PostContainer are placed in the card's attachment frame.
     */
    override fun getContainer(): ViewGroup = attachmentContainer

    /**
     * Made final and generic so callers can write getView<T>(id) without casting; the cast to T is
     * unchecked, and a wrong type fails at the assignment.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun <T : View?> getView(id: Int): T = super.getView(id)

    /** 绑定帖子数据；[postEntity] 为 null 时隐藏卡片内容。 */
    open fun bind(postEntity: PostEntity?, source: String?) {
        // A null post collapses the header, title, bottom action bar and comment area; nothing is
        // rebound, so other sections keep their last state.
        if (postEntity == null) {
            setGone(R.id.top_layout, false)
            setGone(R.id.tvTitle, false)
            setGone(R.id.ll_bottom_opera, false)
            setGone(R.id.comment_layout, false)
            return
        }
        this.postEntity = postEntity
        this.source = source
        // The title view also receives the tvShowMore view, which it uses alongside the title
        // text.
        getView<PostTitleView>(R.id.tvTitle).setupData(
            postEntity, statKeyProvider.referer, getView(R.id.tvShowMore)
        )
        bindAuthor()
        bindDistance()
        bindCounts()
        bindHotComments()
        bindFollowButton()
        bindDebugInfo()
        bindRecallDesc()
        // top_view is shown only for posts marked sticky on top.
        setVisible(R.id.top_view, postEntity.isStickyOnTop)
        // Only the first recall topic is used; a null or empty list passes null, which hides the
        // topic stub.
        bindTopicTag(postEntity.recall_topic?.getOrNull(0))
    }

    /**
     * Delegates to DownloadHelper; bindCounts uses the result to enable both the progress view and
     * the download row.
     */
    private fun isDownloadable(): Boolean = DownloadHelper.isDownloadable(postEntity as BaseContentEntity)

    /** 转发帖需原帖存在且可用 */
    private fun canRepost(): Boolean {
        // A post must be bound. A repost also needs its resourceItem and repostData, and its
        // original must not be offline or unsupported. Finally the post itself must not be
        // offline. For example, a repost whose original has localType LOCAL_TYPE_NOT_SUPPORT
        // returns false.
        val entity = postEntity ?: return false
        if (BaseContentEntity.isRepostType(entity)) {
            val resourceItem = entity.resourceItem ?: return false
            val repostData = resourceItem.repostData ?: return false
            if (repostData.localType == PostEntity.LOCAL_TYPE_OFFLINE) return false
            if (repostData.localType == PostEntity.LOCAL_TYPE_NOT_SUPPORT) return false
        }
        return entity.localType != PostEntity.LOCAL_TYPE_OFFLINE
    }

    /**
     * Without an author, the header and nickname are set to empty values, so a recycled holder
     * does not keep the previous author.
     */
    private fun bindAuthor() {
        val user = postEntity?.author
        val header = getView<HeadView>(R.id.header)
        val nickname = getView<NicknameTextView>(R.id.nickname)
        if (user != null) {
            header.bindData(user.avatar, user.verified)
            nickname.setNickname(user.nickname, user.roles)
        } else {
            header.bindData("", 0)
            nickname.setNickname("", null)
        }
    }

    /** 底部评论/分享/点赞/下载/转发计数。 */
    fun bindCounts() {
        // All five counters go through FormatUtils.formatCount after widening to Long; the like
        // counter goes through SuperLikeView so its like state stays in sync.
        val entity = postEntity ?: return
        setText(R.id.tv_opera_comment_count, FormatUtils.formatCount(entity.comment.toLong()))
        setText(R.id.tv_share_count, FormatUtils.formatCount(entity.share.toLong()))
        setLikeCount(entity.isIslike, entity.like)
        setText(R.id.tv_download_count, FormatUtils.formatCount(entity.download.toLong()))
        setText(R.id.tv_repost_count, FormatUtils.formatCount(entity.repost.toLong()))
        val downloadView = getView<DownloadProgressView>(R.id.downloadProgressView)
        downloadView.bindData(entity as BaseContentEntity)
        // The download row's enabled state copies the progress view's, both taken from
        // isDownloadable.
        downloadView.isEnabled = isDownloadable()
        setEnabled(R.id.ll_download, downloadView.isEnabled)
        // Only the repost icon is disabled here; a tap on the ll_repost row still reaches the
        // listener, which checks canRepost again.
        setEnabled(R.id.iv_repost, canRepost())
    }

    /** 距离/发布时间。 */
    private fun bindDistance() {
        val postEntity = this.postEntity ?: return
        setGone(R.id.distance, true)
        // ctime is in seconds and is scaled to milliseconds for the age check and the absolute
        // format.
        val timeInMillis = postEntity.ctime * 1000L
        if (listType == NearbyConfig.TYPE_DISTANCE) {
            // Whole days by integer division: a post 8.5 days old gives 8 and gets no time prefix;
            // one 3 days old gets getTimeAgo's text plus a bullet separator before the distance.
            val days = (System.currentTimeMillis() - timeInMillis) / (1000 * 3600 * 24)
            val sb: String = if (days < 7) {
                itemView.context.let { context ->
                    val distanceInfo = TimeUtils.getTimeAgo(context, postEntity.ctime.toLong())
                    "$distanceInfo • "
                }
            } else {
                ""
            }
            setText(R.id.distance, sb + AppUtils.formatDistance(postEntity.distance, postEntity.city, postEntity.state))
        } else {
            // Every list type other than TYPE_DISTANCE shows the absolute time in the yyyy-MM-dd
            // HH:mm pattern instead of a distance.
            setText(R.id.distance, TimeUtils.formatTimestamp(timeInMillis, "yyyy-MM-dd HH:mm"))
        }
    }

    /** 调试信息，仅在调试开关打开时显示，长按复制。 */
    private fun bindDebugInfo() {
        postEntity ?: return
        val debugInfo = getView<TextView>(R.id.debug_info)
        // Every branch sets text, visibility and the listener, so recycled holders never keep
        // stale debug state.
        if (CommonFlags.devMode) {
            debugInfo.text = postEntity?.debug_info
            debugInfo.visibility = View.VISIBLE
            // The listener returns false, so the long click is reported as not consumed after
            // copying and showing the toast.
            debugInfo.setOnLongClickListener {
                AppUtils.copyToClipboard(itemView.context, postEntity!!.debug_info)
                ToastUtils.showShort(itemView.context, R.string.copy_successfully)
                false
            }
        } else {
            debugInfo.text = ""
            debugInfo.visibility = View.GONE
            debugInfo.setOnLongClickListener(null)
        }
    }

    private fun bindRecallDesc() {
        postEntity ?: return
        val clPostLabel = getView<View>(R.id.clPostLabel)
        // The label row is shown only when recall_desc is non-empty; a null or empty value hides
        // it.
        if (TextUtils.isEmpty(postEntity?.recall_desc)) {
            clPostLabel.visibility = View.GONE
        } else {
            clPostLabel.visibility = View.VISIBLE
            setText(R.id.tvPostLabel, postEntity?.recall_desc)
        }
    }

    /** 图集帖子分享时替换为分享帖。 */
    private fun resolveSharePost(post: PostEntity?): PostEntity? =
        if (post != null && BaseContentEntity.isPhotosType(post)) PostEntity.createSharePost(post) else post

    /** 话题卡片 */
    private fun bindTopicTag(tag: TagChildEntity?) {
        // Setting a ViewStub to VISIBLE inflates its layout on first use, which is why the tag
        // name, description, image and topicLayout are looked up only after that call.
        val topicStub = getView<ViewStub>(R.id.vsTopic)
        if (tag == null) {
            // With no tag, the stub is hidden only if it is currently visible.
            if (topicStub.visibility == View.VISIBLE) {
                topicStub.visibility = View.GONE
            }
            return
        }
        topicStub.visibility = View.VISIBLE
        setText(R.id.tvTagName, "#" + tag.tag)
        setText(R.id.tvTagDesc, tag.show_info)
        val imageView = getView<ImageView>(R.id.imageView)
        ImageLoaderHolder.getInstance().imageLoader
            .displayPlaceholder(itemView.context, imageView, tag.img, AppUtils.getLightThumbBgColor(0))
        getView<View>(R.id.topicLayout).setOnClickListener {
            // The post id is read when the click happens, so the topic page gets the currently
            // bound post's id.
            TopicHomeFragment.openPostCard(
                it.context,
                tag,
                statKeyProvider.referer,
                postEntity?.itemId
            )
        }
    }

    /** 根据关注关系显隐关注按钮。 */
    fun bindFollowButton() {
        val entity = postEntity ?: return
        val follow = getView<TextView>(R.id.tvFollow)
        // A post without an author always hides the button.
        val author = entity.author ?: run {
            follow.visibility = View.GONE
            return
        }
        // The button shows only when the list type is not TYPE_HIDE_FOLLOW, is_following is 0 and
        // the author is not the current user. For example, one's own post never shows it.
        if (listType != NearbyConfig.TYPE_HIDE_FOLLOW
            && author.is_following == 0
            && author.uid != UserManager.getInstance().uid) {
            follow.text = "+ " + itemView.context.getString(R.string.follow)
            follow.visibility = View.VISIBLE
            follow.isSelected = true
        } else {
            follow.visibility = View.GONE
        }
    }

    /** 分享当前帖。 */
    protected fun share(activity: FragmentActivity, shareSrc: String) {
        // Sharing uses resolveSharePost, so a photo-set post is shared as its generated share
        // post, together with the card's progress view and presenter.
        postEntity ?: return
        val downloadView = getView<DownloadProgressView>(R.id.downloadProgressView)
        ShareHelper.shareToWhatsApp(activity, resolveSharePost(postEntity) as BaseContentEntity, statKeyProvider, downloadView, shareSrc, actionPresenter)
    }

    /** 下载当前帖。 */
    protected fun download(src: String) {
        postEntity ?: return
        val downloadView = getView<DownloadProgressView>(R.id.downloadProgressView)
        val activity = AppUtils.findActivity(downloadView) as FragmentActivity
        // Unlike share, download passes the bound post itself and not the resolved share post.
        ShareHelper.shareOrDownload(activity, postEntity as BaseContentEntity, statKeyProvider, downloadView, src, actionPresenter)
    }

    /** 设置点赞状态。 */
    protected fun setLiked(liked: Boolean) {
        val entity = postEntity ?: return
        // Returning when the state is unchanged keeps toggleLike and the counter from running
        // twice for the same state.
        if (liked == entity.isIslike) return
        entity.isIslike = liked
        if (!liked) {
            // toggleLike receives the previous liked state. Going from unliked to liked with 10
            // likes calls toggleLike(false), sets the count to 11 and reports the like.
            actionPresenter.toggleLike(entity as BaseContentEntity, true, statKeyProvider.referer)
            entity.like--
        } else {
            actionPresenter.toggleLike(entity as BaseContentEntity, false, statKeyProvider.referer)
            entity.like++
            // 上报点赞
            actionHelper.reportVideoListLike(entity, statKeyProvider)
        }
        // 点赞次数
        if (liked) {
            (AppUtils.findActivity(itemView) as FragmentActivity).supportFragmentManager.let {
                ClickStat.report("like_times", it, "list_like")
            }
        }
        // The mutated entity is posted on the default EventBus so subscribers can pick up the new
        // like state and count.
        EventBus.getDefault().post(postEntity)
    }

    /**
     * The first argument is passed as SuperLikeView's like flag; callers pass either the entity's
     * state or, when logged out, the restored prior state.
     */
    private fun setLikeCount(likeAnim: Boolean, likeCount: Int) {
        getView<SuperLikeView>(R.id.likeView).setLike(likeAnim, likeCount)
    }

    /** 卡片曝光上报。 */
    protected fun reportExposure(isExposure: Boolean) {
        val entity = postEntity ?: return
        // The with-source report runs only when the flag is true, while the show-all report and
        // recordView run on every call. That includes a call with false from onPlayStateChanged.
        if (isExposure) actionHelper.reportVideoListShowWithSource(hashSetOf(entity as BaseContentEntity), statKeyProvider, true)
        actionHelper.reportVideoListShowAll(hashSetOf(entity as BaseContentEntity), statKeyProvider)
        actionPresenter.recordView(entity as BaseContentEntity)
        // The source click is reported on every exposure call while a source is set, not just once
        // per bind.
        if (!TextUtils.isEmpty(source)) {
            actionHelper.reportSourceClick(entity.ctype, source, entity.item_id, statKeyProvider.referer)
        }
    }

    /**
     * 热评区，最多展示 3 条（昵称 + 正文）。
     */
    fun bindHotComments() {
        val entity = postEntity ?: return
        // When comments are disabled, the whole comment area, including the write entry, stays
        // collapsed.
        if (!isCommentEnabled()) {
            setGone(R.id.comment_layout, false)
            return
        }
        val writeCommentLayout = getView<View>(R.id.write_comment_layout)
        // The write-comment entry appears only for posts whose id detach has added to the shared
        // set.
        if (writeCommentItemIds.contains(entity.itemId)) {
            writeCommentLayout.visibility = View.VISIBLE
        } else {
            writeCommentLayout.visibility = View.GONE
        }
        val hotComments = entity.hot_comments
        // No hot comments hides the comment area, so the write entry set just above is not visible
        // either.
        if (hotComments.isNullOrEmpty()) {
            setGone(R.id.comment_layout, false)
            return
        }
        setVisible(R.id.comment_layout, true)

        // reset
        val child1 = getView<ChildCommentView>(R.id.comment1)
        val child2 = getView<ChildCommentView>(R.id.comment2)
        val child3 = getView<ChildCommentView>(R.id.comment3)
        // All three rows are reset to hidden, with click listeners that open comments at the top.
        // They are then shown by count, so with two comments row three stays GONE.
        child1.setOnClickListener { view: View -> openComment(view, true) }
        child2.setOnClickListener { view: View -> openComment(view, true) }
        child3.setOnClickListener { view: View -> openComment(view, true) }
        child1.visibility = View.GONE
        child2.visibility = View.GONE
        child3.visibility = View.GONE

        // nickname reset
        val tvChildNick1 = getView<NicknameTextView>(R.id.tvChildNick1)
        val tvChildNick2 = getView<NicknameTextView>(R.id.tvChildNick2)
        val tvChildNick3 = getView<NicknameTextView>(R.id.tvChildNick3)
        tvChildNick1.visibility = View.GONE
        tvChildNick2.visibility = View.GONE
        tvChildNick3.visibility = View.GONE

        var comment: CommentEntity
        val comments = hotComments!!
        if (comments.size > 0) {
            child1.visibility = View.VISIBLE
            comment = comments[0]!!
            tvChildNick1.visibility = View.VISIBLE
            // The nickname is shown in its own view, and the body is passed with a leading colon
            // separator so the two read as one line.
            tvChildNick1.setNickname(comment.userinfo!!.nickname, comment.userinfo!!.roles)

            // Each row gets its own CommentClickListener bound to that comment, which opens its
            // image.
            child1.bindData(" : " + comment.body, comment.userinfo, comment.replyto, comment.img, comment.vid, CommentClickListener(comment))
        }
        if (comments.size > 1) {
            child2.visibility = View.VISIBLE
            comment = comments[1]!!
            tvChildNick2.visibility = View.VISIBLE
            tvChildNick2.setNickname(comment.userinfo!!.nickname, comment.userinfo!!.roles)

            child2.bindData(" : " + comment.body, comment.userinfo, comment.replyto, comment.img, comment.vid, CommentClickListener(comment))
        }
        if (comments.size > 2) {
            child3.visibility = View.VISIBLE
            comment = comments[2]!!
            tvChildNick3.visibility = View.VISIBLE
            tvChildNick3.setNickname(comment.userinfo!!.nickname, comment.userinfo!!.roles)

            child3.bindData(" : " + comment.body, comment.userinfo, comment.replyto, comment.img, comment.vid, CommentClickListener(comment))
        }
    }

    /** 评论图点击：打开图片并上报。 */
    private inner class CommentClickListener(private val comment: CommentEntity) : View.OnClickListener {
        override fun onClick(v: View) {
            // Rows whose comment has no image do nothing on click. Otherwise the image opens full
            // screen and comment_file_click is logged.
            val image = comment.img ?: return
            FragmentContainerActivity.start(v.context,
                ImageShowFragment.newInstance(image, false, statKeyProvider.referer), null)
            val user = ServiceLocator.get(UserService::class.java).getUser()
            EventLogger.event("comment_file_click")
                .put("item_id", comment.vid)
                .put("referer", statKeyProvider.referer)
                .put("item_fmt", CommentTypeKey.build(comment))
                .put("item_src", if (FormatUtils.isEmpty(comment.ref)) "comment" else "reply")
                .put("card_id", comment.refroot)
                .put("message_id", comment.cid)
                .put("item_type", if (comment.uid == user?.uid) "me" else "owner")
                .send()
        }
    }

    override fun detach() {
        val entity = postEntity ?: return
        // For posts that are not offline, detach shows the write-comment entry, reports its
        // display and records the id in the shared set, so later binds of that post keep showing
        // it.
        if (entity.review_status != PostEntity.STATUS_OFFLINE) {
            getView<View>(R.id.write_comment_layout).visibility = View.VISIBLE
            FeedReporter().reportShowAddComment(statKeyProvider.referer, entity.subCtype)
            writeCommentItemIds.add(entity.item_id)
        }
    }

    /** 关注作者，未登录时先登录。 */
    private fun followAuthor(view: View) {
        postEntity ?: return
        // A logged-out user is sent to login and the follow is not attempted; the tap must be
        // repeated after logging in.
        if (!UserManager.getInstance().isLoggedIn()) {
            // 未登录先登录
            LoginHelper(statKeyProvider.referer, true).login(view.context)
            return
        }
        val author = (postEntity!! as PostEntity).author
        // The button stays disabled until the callback arrives, so repeated taps cannot start
        // overlapping follow requests.
        view.isEnabled = false
        FollowHelper().toggleFollow(author, statKeyProvider.referer, object : FollowHelper.FollowCallback {
            override fun onSuccess(isFollowing: Boolean) {
                // On success the button is rebound from the author data; a thank-you toast appears
                // only when the new state is following.
                bindFollowButton()
                if (isFollowing) {
                    ToastUtils.showLongAsync(R.string.thank_you_following)
                }
                view.isEnabled = true
            }

            override fun onFailure() {
                ToastUtils.showLongAsync(R.string.failed_to_follow)
                view.isEnabled = true
            }
        })
    }

    override fun onContentClick(content: View, isPlaying: Boolean) {
        // The playing flag is passed on as openComment's isTop argument.
        openComment(content, isPlaying)
    }

    override fun onPlayStateChanged(playing: Boolean) {
        // Each play-state change reports exposure, with the with-source report only when playback
        // starts.
        reportExposure(playing)
    }
}
