/*
 * Hosts the "me" tab, swapping the child fragment in flContainer between the user's own profile
 * and a login page according to selfProfile. refreshContent applies that flag: it toggles the
 * settings icon, replaces the child fragment in a posted block, and shows or hides the float menu.
 * A login listener registered in onViewCreated flips selfProfile and either refreshes at once
 * while the page is visible or sets pendingRefresh, which onSupportVisible consumes. resumed
 * follows onSupportVisible and onSupportInvisible and gates showing the float menu, and
 * onDestroyView removes the listener.
 */
package com.lanreza.starhalo.ui.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.login.api.LoginApi
import com.ixnobex.login.ui.LoginFragment
import com.lanreza.starhalo.R
import com.lanreza.starhalo.ui.base.FragmentContainerActivity
import com.lanreza.starhalo.ui.notifysetting.SettingsPageFactory
import com.lanreza.starhalo.ui.user.FloatMenuPresenter
import com.lanreza.starhalo.ui.user.UserProfileFragment
import com.lanreza.starhalo.utils.ScreenUtil
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper
import android.widget.ImageView
import com.lanreza.starhalo.analytics.StatisticsReporter

class MeFragment : PageTrackFragment(), View.OnClickListener {

    /**
     * Overwritten from UserService in onViewCreated, so a value passed to setSelfProfile before
     * the view exists does not survive view creation.
     */
    private var selfProfile = false

    /**
     * Set when login state changed while the page was hidden; onSupportVisible runs refreshContent
     * once and clears it.
     */
    private var pendingRefresh = false

    /**
     * Tracks support visibility callbacks, not the Activity resume lifecycle.
     */
    private var resumed = false

    /**
     * Built lazily on the first updateFloatMenu while logged in, then reused; logout only hides
     * it.
     */
    private var floatMenuPresenter: FloatMenuPresenter? = null

    /**
     * Kept so onDestroyView can unregister the same listener instance.
     */
    private var loginCallback: LoginApi.LoginCallback? = null

    private lateinit var ivSetting: ImageView

    fun setSelfProfile(selfProfile: Boolean) {
        this.selfProfile = selfProfile
    }

    fun setPendingRefresh(pendingRefresh: Boolean) {
        this.pendingRefresh = pendingRefresh
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_me_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivSetting = view.findViewById(R.id.ivSetting)
        ivSetting.setOnClickListener(this)
        // Bottom padding equals the bottom tab height so the content is not hidden behind the tab
        // bar.
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight,
            resources.getDimensionPixelOffset(R.dimen.home_bottom_tab_height))
        val translucent = StatusBarHelper.isTranslucent()
        selfProfile = ServiceLocator.get(UserService::class.java).isLoggedIn()
        var lp = ivSetting.layoutParams as ViewGroup.MarginLayoutParams
        // With a translucent status bar the settings icon is pushed down by the status bar height;
        // otherwise it gets no top margin.
        lp.topMargin = if (translucent) ScreenUtil.getStatusBarHeight(activity) else 0
        //刷新fragment
        refreshContent()
        val callback = object : LoginApi.LoginCallback {
            override fun onLoginSuccess(userInfo: UserBasicInfo) {
                selfProfile = true
                // When visible and attached it refreshes now, and when hidden it defers to
                // pendingRefresh; if visible but not added or detached, neither happens.
                if (isAdded && !isDetached && resumed) {
                    refreshContent()
                } else if (!resumed) {
                    pendingRefresh = true
                }
            }

            override fun onLogout() {
                selfProfile = false
                if (isAdded && !isDetached && resumed) {
                    refreshContent()
                } else if (!resumed) {
                    pendingRefresh = true
                }
            }

            // Profile updates do not change which child page is shown.
            override fun onUserInfoUpdated(userInfo: UserBasicInfo) {
            }

        }
        loginCallback = callback
        ServiceLocator.get(LoginApi::class.java).addLoginListener(callback)
    }

    private fun refreshContent() {
        ivSetting.visibility = if (selfProfile) View.GONE else View.VISIBLE
        // The replace runs in a posted block and re-checks isAdded and activity, since the
        // fragment may be removed before the block runs.
        ivSetting.post {
            if (isAdded && activity != null) {
                childFragmentManager.beginTransaction().apply {
                    // A fresh child is created on each refresh and replaces whichever page is
                    // already in the container.
                    replace(R.id.flContainer, createContentFragment())
                    commit()
                }
            }
        }
        if (!selfProfile) {
            hideFloatMenu()
        } else {
            updateFloatMenu()
        }
    }

    override fun isTrackEnabled(): Boolean = false


    private fun createContentFragment(): Fragment {
        return if (selfProfile) {
            UserProfileFragment.newSelfInstance(referer)
        } else {
            LoginFragment.newMeInstance(referer)
        }
    }

    /**
     * The only listener set is on ivSetting, so each click opens the settings page and reports
     * me_click with item_name "set".
     */
    override fun onClick(v: View?) {
        FragmentContainerActivity.start(activity, SettingsPageFactory.newInstance(referer), null)
        StatisticsReporter.getHost("me_click").put("item_name", "set").report()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        resumed = true
        if (pendingRefresh) {
            refreshContent()
            pendingRefresh = false
        }
        // Runs even without a pending refresh, so the float menu reappears each time the page
        // becomes visible.
        updateFloatMenu()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        resumed = false
        hideFloatMenu()
    }

    private fun updateFloatMenu() {
        // Logged-out users never get a float menu, and it is only shown while the page is visible.
        if (!selfProfile) return
        if (floatMenuPresenter == null) {
            floatMenuPresenter = FloatMenuPresenter(activity, "me")
        }
        if (resumed) floatMenuPresenter?.show()
    }

    private fun hideFloatMenu() {
        floatMenuPresenter?.hide()
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated, so the callback cannot call refreshContent
        // on a destroyed view.
        loginCallback?.let { ServiceLocator.get(LoginApi::class.java).removeLoginListener(it) }
        loginCallback = null
        super.onDestroyView()
    }

    companion object Factory {

        /**
         * Stores pageReferer in the arguments bundle through PageTrackFragment.setPrePageReferer.
         */
        fun newInstance(pageReferer: String): MeFragment {
            return MeFragment().apply {
                arguments = Bundle().apply {
                    PageTrackFragment.setPrePageReferer(this, pageReferer)
                }
            }
        }
    }
}
