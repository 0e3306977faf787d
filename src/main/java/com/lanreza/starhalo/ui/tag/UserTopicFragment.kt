/*
 * Lists one user's topic categories, using the signed-in user when no uid is given. initData works
 * out the uid and builds the presenter. The base list fragment uses that presenter for loading,
 * and the adapter also receives it. setupAdapter adds top padding to the list while letting items
 * draw into it.
 */
package com.lanreza.starhalo.ui.tag

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.BaseListFragment
import com.ixnobex.feature.base.publish.ui.StateView
import com.ixnobex.library.base.view.LoadingView
import com.ixnobex.library.base.widget.CommonEmptyView
import com.lanreza.starhalo.R
import com.lanreza.starhalo.dp2px
import com.lanreza.starhalo.entity.TopicCateEntity
import com.lanreza.starhalo.ui.tag.adapter.TopicTagAdapter
import com.lanreza.starhalo.ui.widget.PageErrorView

class UserTopicFragment : BaseListFragment<TopicCateEntity>(), TopicCateContract.TopicCateListView {

    override fun getReferrerSuffix(): String {
        return "utopic"
    }

    override fun isLoadMoreEndVisible(): Boolean {
        return false
    }

    companion object Factory {
        /**
         * The uid goes under "uid"; initData reads it back and may replace a missing one.
         */
        fun newInstance(uid: String, referer: String): UserTopicFragment {
            val args = Bundle()
            setPrePageReferer(args, referer)
            args.putString("uid", uid)
            val fragment = UserTopicFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun setupAdapter() {
        super.setupAdapter()
        // Turning clipToPadding off lets rows scroll through the 12dp top padding instead of being
        // cut off at it. Turning clipChildren off lets item content draw past its own bounds.
        recyclerView.setPadding(0, dp2px(12f), 0, 0)
        recyclerView.clipChildren = false
        recyclerView.clipToPadding = false
    }

    override fun createAdapter(): BaseQuickAdapter<TopicCateEntity, BaseViewHolder> {
        // Both this adapter and createPresenter use presenter!!, so initData must have run before
        // either is called.
        return TopicTagAdapter(presenter!!, referer)
    }

    override fun createPresenter(): LoadingView {
        return presenter!!
    }

    private var uid: String? = null
    private var presenter: TopicCateContract.TopicCatePresenter? = null

    override fun initData(bundle: Bundle?) {
        uid = arguments?.getString("uid")

        val userService = ServiceLocator.get(UserService::class.java)
        val myUid = userService.getUserId()
        // A missing uid falls back to the signed-in user's id, which then makes the type
        // "my_topic".
        if (uid == null) {
            uid = myUid
        }

        // Equal ids give "my_topic" and anything else gives "other_topic"; if both ids are null
        // they compare equal. A uid still null at this point reaches the presenter as "".
        val type = if (uid == myUid) "my_topic" else "other_topic"
        presenter = TopicCatePresenter(type, uid ?: "", this)
    }

    override fun getEmptyView(): View {
        return CommonEmptyView(activity, R.drawable.follow_empty, getString(R.string.empty_topic_tips))
    }

    override fun getErrorView(): StateView? {
        if (activity == null) {
            return null
        }

        return PageErrorView(activity!!)
    }
}
