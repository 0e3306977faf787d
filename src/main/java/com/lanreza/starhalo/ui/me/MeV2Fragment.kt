/*
 * Builds the "me" tab page, which puts either the user's own profile fragment or a login fragment
 * into a container, depending on login state. When the view is created, it reads the current login
 * state, moves the settings button below a translucent status bar and fills the container. It then
 * registers a login listener that updates the state. If the page is resumed, the listener
 * refreshes at once; if not, it sets a flag that onPageResume consumes. The listener is removed in
 * onDestroyView.
 */
package com.lanreza.starhalo.ui.me

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixnobex.feature.base.host.LoginService
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.FeatureRegistry
import com.ixnobex.feature.base.publish.ui.BaseFragment
import com.ixnobex.login.manager.LoginManager
import com.ixnobex.login.ui.LoginFragment
import com.lanreza.starhalo.R
import com.lanreza.starhalo.stats.EventBuilder
import com.lanreza.starhalo.ui.base.FragmentContainerActivity
import com.lanreza.starhalo.ui.set.SettingFragment
import com.lanreza.starhalo.ui.user.UserFragment
import com.lanreza.starhalo.utils.DisplayUtils
import com.lanreza.starhalo.utils.device.StatusBarHelper

class MeV2Fragment : BaseFragment(), View.OnClickListener {
    /**
     * Mirrors login state. It decides both which content fragment is shown and whether the
     * settings button is visible.
     */
    private var loggedIn = false
    /**
     * Set when login state changes while the page is not resumed. It is cleared only after
     * onPageResume refreshes.
     */
    private var needsRefresh = false
    /**
     * Kept so that onDestroyView removes exactly the listener added here.
     */
    private var registeredLoginListener: LoginManager.LoginListener? = null

    companion object {
        fun newInstance(pageReferer: String): MeV2Fragment {
            return MeV2Fragment().apply {
                arguments = Bundle().apply {
                    setPrePageReferer(this, pageReferer)
                }
            }
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me_v2, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivSetting).setOnClickListener(this)
        // 添加bottom padding
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight,
                resources.getDimensionPixelOffset(R.dimen.home_bottom_tab_height))

        // When this is true, the settings button gets a top margin equal to the status bar height.
        // Otherwise the margin is 0.
        val lParameter = StatusBarHelper.isTranslucent()
        
        // Must be read before updateContainer, which depends on it.
        loggedIn = FeatureRegistry.get(LoginService::class.java).isLoggedIn()
        requireView().findViewById<ImageView>(R.id.ivSetting).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (lParameter) DisplayUtils.getStatusBarHeight(activity) else 0
        }

        updateContainer()

        val loginListener = object : LoginManager.LoginListener {
            override fun onLogin(userInfo: UserBasicInfo) {
                loggedIn = true
                // If the page is resumed but not added or is detached, neither branch runs and
                // needsRefresh stays unchanged.
                if (isAdded && !isDetached && isPageResumed()) {
                    updateContainer()
                } else if (!isPageResumed()) {
                    // 页面未恢复时先记下,恢复后再刷新
                    needsRefresh = true
                }
            }

            override fun onLogout() {
                loggedIn = false
                if (isAdded && !isDetached && isPageResumed()) {
                    updateContainer()
                } else if (!isPageResumed()) {
                    // 页面未恢复时先记下,恢复后再刷新
                    needsRefresh = true
                }
            }

            override fun onUserInfoChanged(userInfo: UserBasicInfo) {
            }
        }
        FeatureRegistry.get(LoginManager::class.java).addListener(loginListener)
        registeredLoginListener = loginListener
    }
    
    /**
     * Hides the settings button when logged in. The fragment swap is posted to the button's
     * message queue, so it runs after the current work.
     */
    private fun updateContainer() {
        requireView().findViewById<ImageView>(R.id.ivSetting).visibility = if (loggedIn) View.GONE else View.VISIBLE

        // 延后替换内容,并确认页面仍然可用
        requireView().findViewById<ImageView>(R.id.ivSetting).post {
            // The posted block may run after the fragment is removed. Skipping it avoids a
            // transaction on a detached fragment.
            if (!isAdded || activity == null) {
                return@post
            }
            childFragmentManager.beginTransaction().replace(R.id.flContainer, getContentFragment()).commit()
        }
    }
    
    /**
     * For example, loggedIn true gives UserFragment and false gives LoginFragment, both with the
     * current referer.
     */
    private fun getContentFragment(): Fragment {
        return if (loggedIn) {
            UserFragment.newSelfInstance(curPageReferer)
        } else {
            LoginFragment.newInstance(curPageReferer)
        }
    }
    
    /**
     * Only ivSetting has this listener, so v is not checked.
     */
    override fun onClick(v: View?) {
        // 设置按钮
        FragmentContainerActivity.start(activity, SettingFragment.newInstance(curPageReferer), null)
        EventBuilder.create("me_click").put("item_name", "set").send()
    }
    
    override fun onPageResume() {
        super.onPageResume()
        if (needsRefresh) {
            updateContainer()
            needsRefresh = false
        }
    }
    
    /**
     * Turns timing off for this page.
     */
    override fun isTimingEnabled(): Boolean {
        return false
    }
    
    override fun onDestroyView() {
        // Removed before the view is gone, since a later callback would call requireView, which
        // throws once the view is destroyed.
        registeredLoginListener?.let { FeatureRegistry.get(LoginManager::class.java).removeListener(it) }
        registeredLoginListener = null
        super.onDestroyView()
    }
}
