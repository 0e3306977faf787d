/*
 * Shows a list of recent chat users, with no paging, and reports taps on them. Loading runs
 * through the LoadingView handed to the base list class. On a worker thread it reads users from
 * the database and adds those from the ISPIMRecentChatUserGetter service that are not already
 * among them. It then sorts the result with the largest sort key first and hands it to
 * showListPage on the main thread. A tap posts the tapped user on the "UserClickEvent" bus
 * channel.
 */
package com.lanreza.starhalo.ui.tag

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.BaseListFragment
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.publish.ISPIMRecentChatUserGetter
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.library.base.view.LoadingView
import com.ixnobex.library.base.widget.CommonEmptyView
import com.lanreza.starhalo.R
import com.lanreza.starhalo.db.AppDatabase
import com.lanreza.starhalo.ui.tag.event.UserEvent

class RecentUserFragment: BaseListFragment<ISPIMRecentChatUserGetter.SortableUserInfo>() {

    /**
     * Assigned only in initData, and createAdapter returns it, so reading it before initData has
     * run throws.
     */
    lateinit var userAdapter: BaseQuickAdapter<ISPIMRecentChatUserGetter.SortableUserInfo, BaseViewHolder>

    override fun createAdapter(): BaseQuickAdapter<ISPIMRecentChatUserGetter.SortableUserInfo, BaseViewHolder> {
        return userAdapter
    }

    private val refreshListener: LoadingView = object : LoadingView {
        override fun showLoading() {
        }

        // Ignores isLoading and rebuilds the whole list on every call; showLoading above does
        // nothing.
        override fun setLoading(isLoading: Boolean) {
            ExecutorHolder.runOnWorkThread(Runnable {
                // Each database row becomes a SortableUserInfo whose sort key is the row's time,
                // so the comparator below puts the row with the larger time first.
                val userEntities = AppDatabase.getInstance(context).recentUserDao().loadRecentUser(10)
                val chatUsersFromDB: List<ISPIMRecentChatUserGetter.SortableUserInfo>? = userEntities?.map {
                    ISPIMRecentChatUserGetter.SortableUserInfo().apply {
                        uid = it.uid
                        nickname = it.nickname
                        avatar = it.avatar
                        sexual = it.sexual
                        setSortKey(it.time)
                        verified = it.verified
                    }
                }

                var chatUsersFromSp: List<ISPIMRecentChatUserGetter.SortableUserInfo>? = ServiceLocator.get(ISPIMRecentChatUserGetter::class.java).getRecentChatUsers().filterNotNull()
                if (chatUsersFromSp != null && chatUsersFromDB != null) {
                    // Drops service users already in the database list, as judged by contains and
                    // so by SortableUserInfo equality; a user found in both appears once, with its
                    // database values.
                    chatUsersFromSp = chatUsersFromSp.filter { !chatUsersFromDB.contains(it) }
                }

                // Database users come first in this list; the sort below then reorders all of
                // them.
                val recentUsers: MutableList<ISPIMRecentChatUserGetter.SortableUserInfo> = mutableListOf()

                if (chatUsersFromDB != null) {
                    recentUsers.addAll(chatUsersFromDB)
                }

                if (chatUsersFromSp != null) {
                    recentUsers.addAll(chatUsersFromSp)
                }

                if (recentUsers.size > 1) {
                    recentUsers.sortWith(RecentUserComparator())
                }

                // The list is built off the main thread, so the page update is posted back to it.
                ExecutorHolder.runOnMainThread(Runnable {
                    showListPage(recentUsers, true, true)
                })
            })
        }
    }

    override fun createPresenter(): LoadingView {
        return refreshListener
    }

    override fun initData(savedInstanceState: Bundle?) {
        userAdapter = RecentUserAdapter(R.layout.item_recent_user)
        // getItem returns null for a position outside the list, and that null is passed on inside
        // the UserEvent.
        userAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            val sortableUserInfo: ISPIMRecentChatUserGetter.SortableUserInfo? = userAdapter.getItem(position)

            LiveEventBus.get().with("UserClickEvent").postValue(UserEvent(sortableUserInfo))
        }
    }

    override fun getEmptyView(): View {
        return CommonEmptyView(activity, R.drawable.search_result_empty, getString(R.string.recent_user_tips))
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun getReferrerSuffix(): String {
        return "ruser"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(referer: String): RecentUserFragment {
            val args = Bundle()
            PageTrackFragment.setPrePageReferer(args, referer)
            val fragment = RecentUserFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
