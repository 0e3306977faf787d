/*
 * Shows four user lists as swipeable tabs: one recent-user page and three search-mode follow
 * lists, each built with this page's referer. onViewCreated fills two parallel lists, fragments
 * and titles. It then gives them to a ViewPager adapter and links a fixed-mode tab strip to the
 * pager. The inner adapter reads both lists by position, so they must keep the same length and
 * order. Page tracking is switched off for this screen.
 */
package com.lanreza.starhalo.ui.tag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.lanreza.starhalo.R
import com.lanreza.starhalo.ui.user.FollowListFragment
import com.google.android.material.tabs.TabLayout
import com.lanreza.starhalo.ui.widget.CustomTabLayout

class SearchUserFragment : PageTrackFragment() {
    override fun isTrackEnabled(): Boolean {
        return false
    }

    companion object Factory {
        /**
         * Only the referer goes into the arguments; no other state is passed to the page.
         */
        fun newInstance(referer: String): SearchUserFragment {
            val fragment = SearchUserFragment()

            val args = Bundle()

            setPrePageReferer(args, referer)

            fragment.arguments = args

            return fragment
        }
    }

    private val fragments: MutableList<Fragment> = ArrayList()

    private val titles: MutableList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing first means a recreated view, such as one rebuilt after the back stack, starts
        // from empty lists. Without it, a second set of four pages and titles would be appended.
        fragments.clear()
        titles.clear()

        fragments.add(RecentUserFragment.newInstance(referer))
        fragments.add(FollowListFragment.newSearchInstance(2, referer))
        fragments.add(FollowListFragment.newSearchInstance(0, referer))
        fragments.add(FollowListFragment.newSearchInstance(1, referer))

        // Titles are added in the same order as the pages above. Index 1 labels the list made with
        // argument 2, index 2 the one made with 0, and index 3 the one made with 1.
        titles.add(getString(R.string.recent))
        titles.add(getString(R.string.friend))
        titles.add(getString(R.string.following))
        titles.add(getString(R.string.followers))

        // childFragmentManager ties the page fragments' lifecycle to this fragment rather than to
        // the activity.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = TopicPagerAdapter(childFragmentManager)

        // Setting the limit to the page count, 4 here, keeps every page alive off screen, so
        // switching tabs does not destroy and reload the lists.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragments.size
        requireView().findViewById<CustomTabLayout>(R.id.tabLayout).setTabMode(TabLayout.MODE_FIXED)

        requireView().findViewById<CustomTabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * getItem hands back the prebuilt instances from the list instead of creating new ones.
     */
    inner class TopicPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
