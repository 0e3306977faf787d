/*
 * A FollowListFragment variant that stores isFollower as true and the referer in its arguments. It
 * loads its list through UserListPresenter, which fetches recommended users, and reports "uSug" as
 * its referrer suffix.
 */
package com.lanreza.starhalo.ui.user

import android.os.Bundle
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.view.LoadingView

class SuggestFragment : FollowListFragment() {

    companion object Factory {
        @JvmStatic
        fun newInstance(referer: String): SuggestFragment {
            val bundle = Bundle()
            bundle.putBoolean("isFollower", true)
            PageTrackFragment.setPrePageReferer(bundle, referer)
            val fragment = SuggestFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getReferrerSuffix(): String? {
        return "uSug"
    }

    override fun createPresenter(): LoadingView {
        return UserListPresenter(this)
    }
}
