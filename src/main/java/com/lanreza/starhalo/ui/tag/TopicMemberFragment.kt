/*
 * Lists the members of one tag in ascending or descending order, as chosen by the "type" argument,
 * with a join button in the empty state. initData reads the "type" and "tag" arguments that
 * newInstance stores and builds a TagMemberPresenter, which createPresenter hands to the base
 * list. Between onViewCreated and onDestroyView the fragment is registered on the greenrobot
 * EventBus, and it patches the follow state of matching rows in place when a FollowEvent arrives.
 */
package com.lanreza.starhalo.ui.tag

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ui.BaseListFragment
import com.ixnobex.feature.base.publish.ui.StateView
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.view.LoadingView
import com.ixnobex.library.base.widget.CommonEmptyView
import com.lanreza.starhalo.R
import com.lanreza.starhalo.dp2px
import com.lanreza.starhalo.account.UserManager
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.entity.TopicMemberUser
import com.lanreza.starhalo.event.FollowEvent
import com.lanreza.starhalo.helper.LoginHelper
import com.lanreza.starhalo.ui.tag.adapter.TopicMemberAdapter
import com.lanreza.starhalo.ui.widget.PageErrorView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicMemberFragment : BaseListFragment<TopicMemberUser>(),
    TopicStarRankContract.MemberListView {

    /**
     * Null until initData runs; createPresenter and the join button dereference it with !!.
     */
    private var memberPresenter: TopicStarRankContract.StarRankPresenter? = null
    private var listType: String = "member"
    private var tagEntity: TagChildEntity? = null

    fun presenter(): TopicStarRankContract.StarRankPresenter? {
        return memberPresenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing type falls back to "member". Only "new" gives "desc" order; any other value,
        // such as "member", gives "asc".
        listType = arguments?.getString("type") ?: "member"
        tagEntity = arguments?.getParcelable("tag")
        // A missing tag gives an empty hash and an empty language.
        memberPresenter = TagMemberPresenter(
            this,
            tagEntity?.taghash ?: "",
            tagEntity?.lang ?: "",
            if (listType == "new") "desc" else "asc"
        )
    }

    override fun createAdapter(): BaseQuickAdapter<TopicMemberUser, BaseViewHolder> {
        return TopicMemberAdapter(referer, false)
    }

    override fun createPresenter(): LoadingView {
        return memberPresenter!!
    }

    override fun getEmptyView(): View? {
        // Adds a 240 × 44 dp join button, centred 68 dp below the empty message.
        val tips = getString(R.string.be_first_mem_tips)
        val emptyV = CommonEmptyView(
            activity,
            R.drawable.follow_empty,
            tips
        )
        val textView = TextView(activity)
        textView.setText(R.string.join)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        textView.setTextColor(Color.WHITE)
        textView.setBackgroundResource(R.drawable.yellow_gradient_corner_btn)
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.gravity = Gravity.CENTER
        val layoutParams = LinearLayout.LayoutParams(
            dp2px(240f),
            dp2px(44f)
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        layoutParams.topMargin = dp2px(68f)
        emptyV.addView(textView, layoutParams)
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Logged-out users are sent to login, and the list is not reloaded. Logged-in
                // users join the topic; a successful join reloads the list.
                if (!UserManager.getInstance().isLoggedIn) {
                    LoginHelper(referer, true).login(activity)
                    return
                } else {
                    presenter()!!.joinTopic(referer)
                }
            }
        })
        return emptyV
    }

    override fun getReferrerSuffix(): String {
        return "tmuser"
    }

    override fun getErrorView(): StateView? {
        activity?.let {
            return PageErrorView(it)
        }
        return null
    }

    override fun isLoadMoreEndVisible(): Boolean {
        // Hides the footer that marks the end of loading more.
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(followEvent: FollowEvent) {
        // Events can arrive before the adapter exists or after detaching, and those are dropped.
        if (adapter == null || isDetached) {
            return
        }
        val data = adapter.data
        // Every row is scanned rather than stopping at the first match, so all rows with the same
        // uid are updated.
        for (i in 0 until data.size) {
            val item = data[i]
            if (FormatUtils.isEqual(item.uid, followEvent.uid)) {
                item.setIs_following(followEvent.type)
                item.setFollowers(followEvent.action)
                item.setFollow_status(followEvent.source)
                // Adapter positions count header views, so data index i is shifted; for example,
                // with one header, i = 2 refreshes position 3.
                adapter.notifyItemChanged(adapter.headerLayoutCount + i)
            }
        }
    }

    companion object {
        /**
         * The "type" and "tag" keys must match the ones initData reads.
         */
        fun newInstance(type: String, tag: TagChildEntity, pageReferer: String?): TopicMemberFragment {
            val fragment = TopicMemberFragment()
            val b = Bundle()
            BaseListFragment.setPrePageReferer(b, pageReferer)
            b.putString("type", type)
            b.putParcelable("tag", tag)
            fragment.arguments = b
            return fragment
        }
    }
}
