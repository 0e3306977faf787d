/*
 * Shows a topic's member screen: a two-page pager for the rank and new member lists, plus a
 * horizontal strip of the topic's admin list above it. onViewCreated first reads the
 * TagChildEntity from the arguments, then builds the pager, then starts the admin request.
 * setupViewPager and loadTopicStars both return early when that entity is null. The admin strip
 * stays hidden until showMembers gets a non-empty list. The fragment subscribes to EventBus
 * FollowEvents, which patch matching member rows in place. It also closes its activity when a
 * FinishRankPageEvent arrives for the same topic.
 */
package com.lanreza.starhalo.ui.tag

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.FormatUtils
import com.lanreza.starhalo.R
import com.lanreza.starhalo.analytics.StatisticsReporter
import com.lanreza.starhalo.topic.TopicRepository
import com.lanreza.starhalo.entity.TagChildEntity
import com.lanreza.starhalo.entity.TopicMemberUser
import com.lanreza.starhalo.event.FollowEvent
import com.lanreza.starhalo.ui.tag.adapter.BaseTopicMemberAdapter
import com.lanreza.starhalo.ui.tag.event.TagChildWrapper
import com.lanreza.starhalo.ui.user.UserProfileFragment
import com.lanreza.starhalo.ui.widget.CustomTabLayout
import com.lanreza.starhalo.utils.ScreenUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopicStarFragment : PageTrackFragment() {

    override fun getReferrerSuffix() = "tstar"

    companion object {
        /**
         * Packs the topic, the referer and the toNew flag into the arguments, which onViewCreated
         * and setupViewPager read later. When toNew is true, the pager opens on its second page.
         */
        fun newInstance(tagChildEntity: TagChildEntity, referer: String?, toNew: Boolean): TopicStarFragment {
            val args = Bundle()
            setPrePageReferer(args, referer)
            args.putParcelable("tag", tagChildEntity)
            args.putBoolean("toNew", toNew)
            val fragment = TopicStarFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null until onViewCreated reads the "tag" argument, and it stays null if that argument is
     * absent. In that case no pager is built and no admin list is requested.
     */
    var tagEntity: TagChildEntity? = null
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_topic_star, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before setupViews and loadTopicStars, because both of them read tagEntity
        // and skip their work when it is null.
        tagEntity = arguments?.getParcelable("tag")
        setupViews()
        loadTopicStars()
        // The registration is paired with the unregister in onDestroyView, so onEvent only
        // receives events while this view exists.
        EventBus.getDefault().register(this)
        // Close this page when the rank page of the same topic is finished
        LiveEventBus.get().with(
            "FinishRankPageEvent",
            TagChildWrapper::class.java
        ).observe(viewLifecycleOwner, Observer { wrapper: TagChildWrapper ->
            val entity = wrapper.tagChildEntity
            // Pages are matched by taghash alone, so only the rank page of the same topic finishes
            // this activity.
            if (entity != null && entity.taghash == tagEntity?.taghash) {
                activity?.finish()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun setupViews() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.finish() }

        // The admin strip and its divider start hidden, and only showMembers reveals them once
        // there is data.
        requireView().findViewById<ConstraintLayout>(R.id.topLayout).visibility = View.GONE
        requireView().findViewById<View>(R.id.vLine).visibility = View.GONE
        setupViewPager()

        // stateListAnimator and elevation need API 21 or later. The animator is cleared so it
        // cannot replace the fixed 4dp elevation set on the next line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<AppBarLayout>(R.id.appbar).stateListAnimator = null
            requireView().findViewById<AppBarLayout>(R.id.appbar).elevation = ScreenUtil.dpToPx(activity, 4f).toFloat()
        }
    }

    private fun setupViewPager() {
        val tagEntity = this.tagEntity ?: return
        // Both children are created once, and getItem hands back these same instances for position
        // 0 and position 1.
        val topFragment = TopicStarRankFragment.Factory.newInstance(tagEntity, getReferer())
        val newFragment = TopicMemberFragment.newInstance("new", tagEntity, getReferer())

        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        // BEHAVIOR_SET_USER_VISIBLE_HINT makes the pager tell each child whether it is visible
        // through setUserVisibleHint, rather than by capping its lifecycle.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getItem(position: Int): Fragment {
                return if (position == 0) topFragment else newFragment
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return getString(if (position == 0) R.string.top_stars else R.string.new_)
            }

            override fun getCount(): Int {
                return 2
            }
        }

        // The page is switched before the listener below is attached, so the initial jump to the
        // new page is not reported as a click.
        if (arguments?.getBoolean("toNew") == true) {
            viewPager.setCurrentItem(1, false)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Position 0 is reported as "rank" and position 1 as "new".
                val type = if (position == 1) "new" else "rank"
                StatisticsReporter.getHost("topic_member_click")
                    .addParam("item_id", this@TopicStarFragment.tagEntity?.taghash ?: "")
                    .addParam("item_src", this@TopicStarFragment.tagEntity?.lang ?: "")
                    .addParam("item_type", type)
                    .addParam("referer", getReferer())
                    .send()
            }
        })

        // The tab labels come from getPageTitle. MODE_FIXED spreads the two tabs across the full
        // width.
        requireView().findViewById<CustomTabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        requireView().findViewById<CustomTabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_FIXED
    }

    private fun loadTopicStars() {
        val entity = this.tagEntity ?: return

        // A null taghash or lang is sent as an empty string. onFailure does nothing, so a failed
        // request leaves the strip hidden.
        TopicRepository.instance.loadAdminList(
            entity.taghash ?: "",
            entity.lang ?: "",
            object : Callback<BaseRequestEntity<List<TopicMemberUser>>> {
                override fun onResponse(
                    call: Call<BaseRequestEntity<List<TopicMemberUser>>>,
                    response: Response<BaseRequestEntity<List<TopicMemberUser>>>
                ) {
                    // Members are shown only when both the HTTP status and the body's isSuccess()
                    // check pass.
                    if (response.isSuccessful) {
                        val result = response.body()
                        if (result != null && result.isSuccess()) {
                            showMembers(response.body()?.data)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseRequestEntity<List<TopicMemberUser>>>, t: Throwable) {

                }
            })
    }

    private var adapter: BaseTopicMemberAdapter? = null

    /**
     * A null or empty list leaves the strip hidden. A response that arrives after the view is gone
     * finds view null and is dropped. Each call builds a new adapter and replaces the recycler's
     * adapter.
     */
    fun showMembers(list: List<TopicMemberUser>?) {
        if (list.isNullOrEmpty()) return
        val view = this.view ?: return
        view.findViewById<ConstraintLayout>(R.id.topLayout).visibility = View.VISIBLE
        view.findViewById<View>(R.id.vLine).visibility = View.VISIBLE
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        adapter = object :
            BaseTopicMemberAdapter(R.layout.item_topic_user_card, getReferer()) {
            // Tapping the avatar opens the member's profile with source "topic_member". A member
            // with no uid does nothing.
            override fun bindItem(helper: BaseViewHolder, item: TopicMemberUser) {
                helper.getView<View>(R.id.header).setOnClickListener {
                    item.uid?.let { uid ->
                        UserProfileFragment.openWithSource(
                            mContext,
                            uid,
                            referer,
                            "topic_member"
                        )
                    }
                }
            }

            // These ids tell BaseTopicMemberAdapter which views in item_topic_user_card hold the
            // avatar, the nickname and the follow button.
            override val avatarIdRes: Int
                get() = R.id.header

            override val nicknameIdRes: Int
                get() = R.id.nickname

            override val followIdRes: Int
                get() = R.id.tvFollow
        }
        adapter?.setNewData(list)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Runs on the main thread. Each member whose uid matches the event takes the event's type,
     * action and source values, and only that row is redrawn. The adapter position adds
     * headerLayoutCount to the data index. For example, with one header, a match at data index 2
     * refreshes position 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FollowEvent) {
        adapter?.takeIf { !isDetached }?.run {
            val list = data
            list.forEachIndexed { index, user ->
                if (FormatUtils.isEqual(user.uid, event.uid)) {
                    user.is_following = event.type
                    user.followers = event.action
                    user.follow_status = event.source
                    notifyItemChanged(headerLayoutCount + index)
                }
            }
        }
    }
}
