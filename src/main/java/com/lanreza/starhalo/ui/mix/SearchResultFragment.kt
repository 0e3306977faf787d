/*
 * Shows search results as a paged list of mixed posts and reloads it whenever a different keyword
 * is selected. The base list fragment asks for the adapter and presenter, and both come from
 * initData, so createAdapter and createPresenter throw if called before it. Once the adapter is
 * set up, an infinite-scroll listener and an exposure tracker are attached to the recycler view.
 * The tracker reports when the page becomes visible and after each loaded page. Visibility changes
 * forward resume and pause to the adapter, and destroying the view releases it.
 */
package com.lanreza.starhalo.ui.mix

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ui.BaseListFragment
import com.ixnobex.feature.base.publish.ui.StateView
import com.ixnobex.library.base.view.LoadingView
import com.ixnobex.library.base.widget.CommonEmptyView
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.BaseContentEntity
import com.lanreza.starhalo.entity.PostMixUIEntity
import com.lanreza.starhalo.helper.ExposureTracker
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.ui.home.InfiniteScrollListener
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.nearby.NearbyConfig
import com.lanreza.starhalo.ui.tag.OnKeywordSelectedListener
import com.lanreza.starhalo.ui.user.PostMixAdapter
import com.lanreza.starhalo.ui.widget.PageErrorView

class SearchResultFragment : BaseListFragment<PostMixUIEntity>(), StatKeyProvider, OnKeywordSelectedListener {

    companion object {
        /**
         * The only argument stored is the previous page's referer, set through the base class
         * helper.
         */
        fun newInstance(pageReferer: String): SearchResultFragment {
            val fragment = SearchResultFragment()
            val args = Bundle()
            BaseListFragment.setPrePageReferer(args, pageReferer)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getReferer(): String = super<BaseListFragment>.getReferer()

    override fun getPrePageReferer(): String = super<BaseListFragment>.getPrePageReferer()

    override fun getReferrerSuffix(): String {
        return "pser"
    }

    private var presenter: MixFollowPresenter? = null
    private var adapter: PostMixAdapter? = null
    private var keyword: String? = null
    private var exposureTracker: ExposureTracker? = null

    override fun initData(bundle: Bundle?) {
        adapter = PostMixAdapter(referer, activity, this, NearbyConfig.FEED_TYPE)
        presenter = MixFollowPresenter(this)
    }

    override fun setupAdapter() {
        super.setupAdapter()
        // The layout manager must be a LinearLayoutManager here or the cast throws.
        recyclerView.addOnScrollListener(InfiniteScrollListener(adapter, layoutManager as LinearLayoutManager, false))

        // The tracker reads posts through the adapter; with no adapter it sees zero items, and a
        // row without a post entity gives null.
        exposureTracker = ExposureTracker(recyclerView, object : ExposureTracker.ItemDataProvider{
            override fun getItemCount(): Int {
                return adapter?.itemCount ?: 0
            }

            override fun getItem(pos: Int): BaseContentEntity? {
                return adapter?.getItem(pos)?.postEntity
            }
        }, this)

    }

    override fun createAdapter(): BaseQuickAdapter<PostMixUIEntity, BaseViewHolder> {
        return adapter!!
    }

    override fun createPresenter(): LoadingView? {
        return presenter!!
    }

    /**
     * No automatic load; onKeywordSelected calls startRefresh once a keyword is chosen.
     */
    override fun isAutoRefresh(): Boolean {
        return false
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        exposureTracker?.report()
        adapter?.onHostResume()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        adapter?.onHostPause()
    }

    /**
     * The empty-result stat is sent only for a refresh, i.e. the first page of a keyword; a later
     * page that comes back empty reports nothing.
     */
    override fun showListPage(data: List<PostMixUIEntity>?, fromRefresh: Boolean, hasMore: Boolean) {
        super.showListPage(data, fromRefresh, hasMore)
        exposureTracker?.report(fromRefresh)
        if (fromRefresh) {
            if (data.isNullOrEmpty()) {
                FeedReporter().reportSearchResultEmpty(referrerSuffix, referer)
            }
        }
    }

    override fun showError(msg: String?) {
        super.showError(msg)
    }

    override fun getErrorView(): StateView? {
        return activity?.let { PageErrorView(it) }
    }

    override fun getEmptyView(): View? {
        return CommonEmptyView(activity, R.drawable.search_result_empty,
            getString(R.string.search_result_empty))
    }

    override fun getPlaceholderView(): View {
        return View(activity).apply {
            setBackgroundColor(Color.WHITE)
        }
    }

    override fun onKeywordSelected(key: String?) {
        // Re-selecting the current keyword, including null twice, returns early so the list is not
        // reloaded.
        if (keyword == key) return
        keyword = key
        presenter?.setMixId(keyword)
        // The old keyword's rows are cleared and redrawn before the refresh, so they do not stay
        // on screen while the new results load.
        adapter?.data?.clear()
        adapter?.notifyDataSetChanged()
        adapter?.setPageSource(keyword)
        startRefresh()
    }

    override fun getStatExtra(): String {
        return ""
    }

    override fun getStatReferer(): String {
        return referer
    }

    override fun getStatType(): String {
        return "post"
    }

    /**
     * The adapter is released before the base view teardown runs.
     */
    override fun onDestroyView() {
        adapter?.release()
        super.onDestroyView()
    }

}
