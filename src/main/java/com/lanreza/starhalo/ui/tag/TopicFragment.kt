/*
 * Shows a list of topic categories under a collapsing header that holds a looping banner carousel,
 * a search box filled with a hot word, a language picker and a side panel for jumping to a
 * category. BaseListFragment drives the list, and both createAdapter and createPresenter read the
 * TopicCatePresenter built in initData, so initData must run first or their !! throws. Login and
 * logout callbacks and a join-topic bus message change the presenter's target uid or simply
 * restart the refresh. The banner AutoScroller runs only while the fragment is visible, and the
 * login listener registered in onViewCreated is removed again in onDestroyView.
 */
package com.lanreza.starhalo.ui.tag

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.BaseListFragment
import com.ixnobex.feature.base.publish.ui.StateView
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.library.base.view.LoadingView
import com.ixnobex.library.base.widget.CommonEmptyView
import com.ixnobex.login.api.LoginApi
import com.lanreza.starhalo.R
import com.lanreza.starhalo.analytics.StatisticsReporter
import com.lanreza.starhalo.api.HotWordRequest
import com.lanreza.starhalo.entity.HotWord
import com.lanreza.starhalo.entity.TopicCateEntity
import com.lanreza.starhalo.helper.AppConfigHelper
import com.lanreza.starhalo.ui.language.LanguageSelectDialogFragment
import com.lanreza.starhalo.ui.tag.adapter.TopicBannerAdapter
import com.lanreza.starhalo.ui.tag.adapter.TopicTagAdapter
import com.lanreza.starhalo.ui.widget.BannerIndicatorView
import com.lanreza.starhalo.ui.widget.PageErrorView
import com.lanreza.starhalo.utils.LanguageUtils
import com.lanreza.starhalo.utils.ScreenUtil
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper

class TopicFragment : BaseListFragment<TopicCateEntity>(), View.OnClickListener,
    TopicCateContract.TopicCateListView {

    /**
     * Built in initData with the current user id, then shared as the adapter's presenter and the
     * base list's loading view; the login callbacks rewrite its targetUid.
     */
    private var catePresenter: TopicCatePresenter? = null
    private var bannerAdapter: TopicBannerAdapter? = null
    /**
     * Stays null when no banners are configured, so the visibility callbacks and the page callback
     * then do nothing.
     */
    private var autoScroller: AutoScroller? = null
    /**
     * Created on the first slide-button click and reused for every later click.
     */
    private var sidePanel: TopicSidePanel? = null
    /**
     * Kept so onDestroyView can unregister the same instance that onViewCreated added.
     */
    private var loginListener: LoginApi.LoginCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_topic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //veiw要下移
        if (StatusBarHelper.isTranslucent()) {
            view.setPadding(
                0,
                ScreenUtil.getStatusBarHeight(activity),
                0,
                resources.getDimensionPixelOffset(R.dimen.home_bottom_tab_height)
            )
        } else {
            view.setPadding(
                0, 0, 0,
                resources.getDimensionPixelOffset(R.dimen.home_bottom_tab_height)
            )
        }

        setupBanner()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val appbar = requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            // A null state list animator stops the app bar from animating its elevation, so it
            // shows no shadow; the property exists only from Lollipop on.
            appbar.stateListAnimator = null
        }
        requireView().findViewById<ImageView>(R.id.ivLanguage).setImageResource(LanguageUtils.getLanguageIconRes())
        requireView().findViewById<ImageView>(R.id.ivLanguage)
            .setOnClickListener(this@TopicFragment)
        requireView().findViewById<ImageView>(R.id.ivSlideBtn)
            .setOnClickListener(this@TopicFragment)
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener(this@TopicFragment)

        // On login the target uid becomes the user's uid, or empty if it is null; on logout it
        // becomes empty. The list reloads only while the fragment is still attached, and info
        // updates are ignored.
        val loginListener = object : LoginApi.LoginCallback {
            override fun onLoginSuccess(userInfo: UserBasicInfo) {
                catePresenter?.targetUid = userInfo.uid ?: ""
                if (isAdded && !isDetached) {
                    startRefresh()
                }
            }

            override fun onLogout() {
                catePresenter?.targetUid = ""
                if (isAdded && !isDetached) {
                    startRefresh()
                }
            }

            override fun onUserInfoUpdated(userInfo: UserBasicInfo) {
            }
        }
        ServiceLocator.get(LoginApi::class.java).addLoginListener(loginListener)
        this.loginListener = loginListener
    }

    private fun setupBanner() {
        val hasBanner = AppConfigHelper.getInstance().topicBanners.isNotEmpty()
        // With no configured banners the whole collapsing header is hidden, and bannerAdapter and
        // autoScroller stay null.
        if (!hasBanner) {
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).visibility =
                View.GONE
            return
        }
        requireView().findViewById<ViewPager2>(R.id.viewPager).orientation =
            ViewPager2.ORIENTATION_HORIZONTAL
        // Keeps up to three pages on each side bound, so the neighbouring cards that the
        // transformer pulls into view are already laid out.
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 3
        bannerAdapter = TopicBannerAdapter(this, referer)
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = bannerAdapter

        val w = resources.getDimensionPixelOffset(R.dimen.topic_banner_width)
        // The gap beside a full-width card plus half the width lost when a card shrinks to 0.9;
        // for example, a 1080 px screen and a 900 px card give 180 + (900 - 810) / 2 = 225.
        val rightCardVisualW =
            (ScreenUtil.getScreenWidth(activity) - w.toFloat()) + (w * 1f - w * 0.9f) / 2f
        val pageMarginDp = 6f
        val pageMarginPx =
            ScreenUtil.dpToPx(activity, pageMarginDp)
        // Continuing the example, a 6 dp margin at density 3 is 18 px, so the offset is 207 and
        // the page at position 1 is pulled 207 px to the left.
        val offsetPx = rightCardVisualW - pageMarginPx
        requireView().findViewById<ViewPager2>(R.id.viewPager)
            .setPageTransformer(ZoomPageTransformer(offsetPx))

        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Any page change, whether swiped or automatic, restarts the 3 s delay, so the
                // next advance is counted from the latest page.
                autoScroller?.restartAutoScroll()
            }
        })
        bannerAdapter?.setNewData(AppConfigHelper.getInstance().topicBanners)
        requireView().findViewById<ViewPager2>(R.id.viewPager)
            .setCurrentItem(AppConfigHelper.getInstance().topicBanners.size * 20000, false)
        requireView().findViewById<BannerIndicatorView>(R.id.indicator)
            .setupPagerRecyclerView(requireView().findViewById<ViewPager2>(R.id.viewPager))
        // Created here but not started; onSupportVisible starts it.
        autoScroller = AutoScroller(requireView().findViewById<ViewPager2>(R.id.viewPager))
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The hot word is fetched once, at lazy init.
        loadHotWord()
    }

    private fun loadHotWord() {
        HotWordRequest.create(1, object :
            NetworkRequest2.ResponseCallback<BaseRequestEntity<List<HotWord>>> {
            override fun onSuccess(
                entity: BaseRequestEntity<List<HotWord>>?,
                responseBody: Any,
                fromCache: Boolean
            ) {
                // Only the first hot word is used, and only when the list is non-empty and the
                // fragment is attached; on error the search text is left as it was.
                if (entity?.data != null && entity.data.isNotEmpty() && isAdded && !isDetached) {
                    val hotWord = entity.data[0].word
                    view?.findViewById<TextView>(R.id.tvSearch)?.text = hotWord
                }
            }

            override fun onError(e: Exception, responseBody: Any) {
            }
        }).execute()
    }

    override fun initData(savedInstanceState: Bundle?) {
        val userService = ServiceLocator.get(UserService::class.java)
        val uid = userService.userId ?: ""
        catePresenter = TopicCatePresenter("index", uid, this)
        // Any posted value, true or false, triggers a reload, and the observer is bound to this
        // fragment's lifecycle.
        LiveEventBus.get().with("key_join_topic_update", Boolean::class.java)
            .observe(this, object : Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    startRefresh()
                }
            })
    }

    override fun createAdapter(): BaseQuickAdapter<TopicCateEntity, BaseViewHolder> {
        return TopicTagAdapter(catePresenter!!, referer)
    }

    override fun createPresenter(): LoadingView {
        return catePresenter!!
    }

    override fun canRetry(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivSlideBtn -> {
                val context = this.activity ?: return
                if (sidePanel == null) {
                    // SNAP_TO_START scrolls the chosen category to the top of the list rather than
                    // just into view.
                    val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {
                        override fun getVerticalSnapPreference(): Int {
                            return SNAP_TO_START
                        }

                        override fun getHorizontalSnapPreference(): Int {
                            return SNAP_TO_START
                        }
                    }
                    sidePanel = TopicSidePanel(context, object :
                        TopicSidePanel.OnTopicSelectListener {
                        override fun onTopicSelected(entity: TopicCateEntity, position: Int) {
                            smoothScroller.targetPosition = position
                            layoutManager.startSmoothScroll(smoothScroller)
                            // Collapsing the app bar with animation keeps the banner from covering
                            // the category that was scrolled to.
                            requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
                                .setExpanded(false, true)
                            EventLogger.event("cate_side_item_click")
                                .param("item_name", entity.category)
                                .param("referer", referer)
                                .report()
                        }
                    })
                }
                // Each opening passes the adapter's current data, so the panel reflects the latest
                // refresh.
                sidePanel!!.show(adapter.data)
                EventLogger.event("cate_side_btn_click")
                    .param("referer", referer)
                    .report()
            }
            R.id.ivLanguage -> {
                val fragment = LanguageSelectDialogFragment()
                try {
                    // show can throw, for example after the state has been saved, and a null
                    // fragmentManager also throws here; the catch prints the error so the click
                    // never crashes.
                    fragment.show(fragmentManager!!, "SelectLanguageDialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.tvSearch -> {
                openSearch()
            }
        }
    }

    private fun openSearch() {
        val context = activity
        val tvSearch = requireView().findViewById<TextView>(R.id.tvSearch)
        // Passes whatever the search box currently shows, which is the hot word once it has
        // loaded.
        SearchActivity.start(context, tvSearch.text.toString(), referer)
        StatisticsReporter.getHost("search_enter_click")
            .param("item_name", "topic")
            .param("referer", referer)
            .report()
    }

    override fun getReferrerSuffix(): String {
        return "topic"
    }

    override fun isLoadMoreEnabled(): Boolean {
        // The category list is loaded in one piece with no paging.
        return false
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Auto scrolling runs only between onSupportVisible and onSupportInvisible.
        autoScroller?.startAutoScroll()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        autoScroller?.stopAutoScroll()
    }

    override fun getErrorView(): StateView? {
        activity?.let {
            return PageErrorView(it)
        }
        return null
    }

    override fun getEmptyView(): View? {
        return CommonEmptyView(
            activity,
            R.drawable.img_empty,
            getString(R.string.empty)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loginListener?.let { ServiceLocator.get(LoginApi::class.java).removeLoginListener(it) }
        loginListener = null

    }

    /**
     * Advances the pager by one page every 3 s on the shared handler from ExecutorHolder;
     * scrollTask reposts itself, so the loop continues until stopAutoScroll removes it. The smooth
     * move fires onPageSelected, which also calls restartAutoScroll, but since each start first
     * removes pending callbacks, only one task is ever queued.
     */
    class AutoScroller(val viewPager: ViewPager2) {
        private val scrollTask = object : Runnable {
            override fun run() {
                val currentItem = viewPager.currentItem
                viewPager.setCurrentItem(currentItem + 1)

                startAutoScroll()
            }
        }

        fun startAutoScroll() {
            ExecutorHolder.getHandler().removeCallbacks(scrollTask)
            ExecutorHolder.getHandler().postDelayed(scrollTask, 3000)
        }

        fun stopAutoScroll() {
            ExecutorHolder.getHandler().removeCallbacks(scrollTask)
        }

        fun restartAutoScroll() {
            startAutoScroll()
        }
    }

    /**
     * The scale is 1 at position 0 and 0.9 at ±1; for example, 0.5 gives 0.95, and 2 gives 0.8.
     * The translation moves a page at +1 left by the offset and a page at -1 right by it, so side
     * cards peek in at the edges.
     */
    class ZoomPageTransformer(private val offset: Float) : ViewPager2.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            // 计算缩放比例
            page.scaleX = (1 - kotlin.math.abs(position)) * 0.1f + 0.9f
            page.scaleY = page.scaleX

            page.translationX = -this.offset * position
        }
    }

    companion object {
        /**
         * Stores only the previous page referer in the arguments.
         */
        fun newInstance(pageReferer: String): TopicFragment {
            val fragment = TopicFragment()
            val args = Bundle()
            BaseListFragment.setPrePageReferer(args, pageReferer)
            fragment.arguments = args
            return fragment
        }
    }
}
