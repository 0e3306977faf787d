/*
 * Shows a topic's star ranking as a paged member list, with a bar pinned to the bottom of the
 * activity content. That bar shows either a join prompt or the current user's own rank. initData
 * builds the presenter from the tag in the arguments, and the base list fragment takes that
 * presenter as its loading source. When rank data arrives, showStarRank adds an optional tip
 * header, creates the bottom bar once and fills it for the joined or not-joined state. While its
 * view exists, the fragment listens on EventBus to copy follow changes into listed members, and it
 * removes the bar when the view is destroyed.
 */
package com.lanreza.starhalo.ui.tag

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.util.TypedValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.BaseListFragment
import com.ixnobex.feature.base.publish.ui.StateView
import com.ixnobex.feature.base.publish.ui.widget.HeadView
import com.lanreza.starhalo.utils.ScreenUtil
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.view.LoadingView
import com.ixnobex.library.base.widget.CommonEmptyView
import com.ixnobex.library.base.widget.GradientBorderDrawable
import com.lanreza.starhalo.R
import com.lanreza.starhalo.getColorCompat
import com.lanreza.starhalo.hideLoading
import com.lanreza.starhalo.setBackgroundCompat
import com.lanreza.starhalo.showLoading
import com.lanreza.starhalo.account.UserManager
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.entity.TopicMemberUser
import com.lanreza.starhalo.entity.TopicStarRankEntity
import com.lanreza.starhalo.event.FollowEvent
import com.lanreza.starhalo.helper.LoginHelper
import com.lanreza.starhalo.ui.tag.adapter.TopicMemberAdapter
import com.lanreza.starhalo.ui.widget.NicknameTextView
import com.lanreza.starhalo.ui.widget.PageErrorView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicStarRankFragment : BaseListFragment<TopicMemberUser>(), TopicStarRankContract.StarRankView {
    override fun getReferrerSuffix(): String {
        return "trank"
    }

    override fun isLoadMoreEndVisible(): Boolean {
        return false
    }

    companion object Factory {
        /**
         * The tag is stored as a Parcelable under "tag" and read back in initData; referer may be
         * null here.
         */
        fun newInstance(tagChildEntity: TagChildEntity, referer: String?): TopicStarRankFragment {
            val fragment = TopicStarRankFragment()

            val args = Bundle()

            setPrePageReferer(args, referer)
            args.putParcelable("tag", tagChildEntity)

            fragment.arguments = args

            return fragment
        }
    }

    var tagEntity: TagChildEntity? = null
    var presenter: TopicStarPresenterImpl? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here and unregistering in onDestroyView ties the subscription to the view's
        // lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // The bottom bar sits in the activity's content frame, not in this fragment's view, so it
        // must be removed by hand or it would stay on screen. Clearing the field lets
        // ensureBottomView build a fresh bar next time.
        bottomView?.let { activity?.findViewById<FrameLayout>(android.R.id.content)?.removeView(it) }
        bottomView = null
    }

    override fun initData(bundle: Bundle?) {
        tagEntity = arguments?.getParcelable("tag")
        // A missing tag or missing fields fall back to empty strings, so a presenter is always
        // created.
        presenter = TopicStarPresenterImpl(this, tagEntity?.taghash ?: "", tagEntity?.lang ?: "")
    }

    override fun createAdapter(): BaseQuickAdapter<TopicMemberUser, BaseViewHolder> {
        return TopicMemberAdapter(referer, true)
    }

    /**
     * This relies on initData having run first; until then presenter is null and the !! throws.
     */
    override fun createPresenter(): LoadingView {
        return presenter!!
    }

    override fun getEmptyView(): View {
        return CommonEmptyView(activity, R.drawable.follow_empty, getString(R.string.empty))
    }

    /**
     * Returns null when no activity is attached, since PageErrorView is built from the activity.
     */
    override fun getErrorView(): StateView? {
        if (activity == null) {
            return null
        }

        return PageErrorView(activity!!)
    }

    /**
     * tipView also marks that the header was already added; later rank updates only change its
     * text.
     */
    private var tipView: TextView? = null
    private fun createHeaderView(): View {
        tipView = TextView(activity)
        tipView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        tipView?.setTextColor(resources.getColor(R.color.text_color_gray_3))
        tipView?.setPadding(ScreenUtil.dpToPx(activity, 12f), ScreenUtil.dpToPx(activity, 10f), ScreenUtil.dpToPx(activity, 2f), 0)
        tipView?.setIncludeFontPadding(false)

        return tipView!!
    }

    private var bottomView: View? = null
    /**
     * Builds the bar at most once per view. It is inflated against the activity's content
     * FrameLayout and given bottom gravity so it overlays the bottom edge. It is marked clickable
     * so taps do not fall through to the list beneath it.
     */
    private fun ensureBottomView() {
        if (bottomView == null) {
            val content: FrameLayout? = activity?.findViewById(android.R.id.content)

            val topStarBottom = LayoutInflater.from(activity).inflate(R.layout.view_topic_top_star_bottom, content, false)

            val layoutParams = topStarBottom.layoutParams
            (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
            content?.addView(topStarBottom)

            bottomView = topStarBottom
            bottomView?.isClickable = true
        }
    }

    override fun showStarRank(entity: TopicStarRankEntity?) {
        // Loading is hidden before the null check, so the spinner started by the join button also
        // clears when a null entity arrives.
        hideLoading()

        if (entity == null) return

        // The header is added only when the adapter exists and no header was made before. An empty
        // alias leaves any existing header text as it was.
        if (!entity.update_alias.isNullOrEmpty()) {
            if (adapter != null && tipView == null) {
                adapter.addHeaderView(createHeaderView())
            }
            tipView?.text = entity.update_alias
        }

        ensureBottomView()

        val topStarBottom = bottomView!!

        val tvJoin: TextView = topStarBottom.findViewById(R.id.tvJoin)
        val tvJoinTips: TextView = topStarBottom.findViewById(R.id.tvJoinTips)
        val clUserInfo: View = topStarBottom.findViewById(R.id.clUser)

        // In the not-joined state, tapping join sends a signed-out user to login. A signed-in user
        // sees loading while the presenter joins using this page's referer.
        if (!entity.isJoined()) {
            tvJoin.visibility = View.VISIBLE
            tvJoinTips.visibility = View.VISIBLE
            clUserInfo.visibility = View.GONE

            tvJoin.setOnClickListener {
                if (!UserManager.getInstance().isLoggedIn) {
                    LoginHelper(referer, true).login(activity)
                } else {
                    this@TopicStarRankFragment.showLoading()
                    presenter?.joinTopic(referer)
                }
            }
        } else {
            tvJoin.visibility = View.GONE
            tvJoinTips.visibility = View.GONE
            clUserInfo.visibility = View.VISIBLE

            clUserInfo.background = null
            var shouldShowRankMark = true
            val ivRankMark: ImageView = topStarBottom.findViewById(R.id.ivRankMark)
            val tvRankNum: TextView = topStarBottom.findViewById(R.id.tvRankNum)
            val followButton: TextView = topStarBottom.findViewById(R.id.tvFollow)

            // Positions "1" to "3" get a medal image. Any other string is shown as text instead:
            // for example, "7" makes the mark INVISIBLE, which keeps its space, and shows "7" in
            // tvRankNum.
            when (entity.user_position) {
                "1" -> {
                    ivRankMark.setImageResource(R.drawable.icon_topic_rank1)
                }
                "2" -> {
                    ivRankMark.setImageResource(R.drawable.icon_topic_rank2)
                }
                "3" -> {
                    ivRankMark.setImageResource(R.drawable.icon_topic_rank3)
                }
                else -> {
                    shouldShowRankMark = false
                    tvRankNum.text = entity.user_position
                }
            }
            ivRankMark.visibility = if (shouldShowRankMark) View.VISIBLE else View.INVISIBLE
            tvRankNum.visibility = if (shouldShowRankMark) View.GONE else View.VISIBLE

            // The user row is filled from the user service. If it returns null, avatar, name and
            // score keep whatever they showed before.
            val userEntity = ServiceLocator.get(UserService::class.java).getUser()
            if (userEntity != null) {
                val ivAvatar: HeadView = topStarBottom.findViewById(R.id.ivAvatar)
                val tvUsername: NicknameTextView = topStarBottom.findViewById(R.id.tvUsername)
                val tvScore: TextView = topStarBottom.findViewById(R.id.tvScore)

                ivAvatar.bindData(userEntity.midAvatar, userEntity.verified)
                // The nickname's roles come from the rank entity, not from the user object.
                tvUsername.setNickname(userEntity.nickname, entity.roles)
                tvScore.text = "${getString(R.string.score)} ${entity.user_score}"
            }

            // In the joined state this button opens the daily score page for the tag. Nothing
            // happens if the tag is null or no activity is attached.
            followButton.setOnClickListener {
                activity?.let {
                    val cEntity = tagEntity
                    if (cEntity != null) {
                        TopicDailyFragment.start(it, cEntity, referer)
                    }
                }
            }
            followButton.text = getString(R.string.daily_score)
            followButton.setTextColor(resources.getColorCompat(R.color.yellow))
            followButton.setBackgroundCompat(GradientBorderDrawable(followButton.resources.getColor(R.color.login_gradient_start), followButton.resources.getColor(R.color.login_gradient_end), ScreenUtil.dpToPx(followButton.context, 1.5f)))
        }
    }

    override fun showError(message: String?) {
        // hideLoading also clears the spinner left by a failed join.
        super.showError(message)
        hideLoading()
    }

    override fun showBottomBar() {
        super.showBottomBar()

        // The bar follows the base fragment's bottom bar, returning to its resting offset of 0
        // when shown.
        bottomView?.animate()?.translationY(0f)?.start()
    }

    override fun hideBottomBar() {
        super.hideBottomBar()

        bottomView?.let {
            // Moving down by its own height puts the bar fully below the bottom edge.
            it.animate().translationY(it.height.toFloat()).start()
        }
    }

    /**
     * Copies a follow change into every listed member whose uid matches. The adapter position adds
     * the header count because the tip header, when present, shifts each row down by one. For
     * example, with the header present, a match at data index 3 refreshes adapter position 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FollowEvent) {
        if (adapter == null || isDetached) {
            return
        }
        val data = adapter.data
        var user: TopicMemberUser
        var position: Int
        for (i in data.indices) {
            user = data.get(i)
            if (FormatUtils.isEqual(user.uid, event.uid)) {
                user.is_following = event.type
                user.followers = event.action
                user.follow_status = event.source

                position = adapter.headerLayoutCount + i
                adapter.notifyItemChanged(position)
            }
        }
    }
}
