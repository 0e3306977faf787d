/*
 * Puts a round floating button in the bottom-right corner of an activity's content view. Tapping
 * it slides a vertical list of seven menu rows in beside it, above a dimming overlay. show()
 * attaches the overlay and button once, then resets to the collapsed state; hide() hides them but
 * leaves them attached. The first button tap builds and places the list. Every tap on the button,
 * and any tap on the overlay, then goes through toggleMenu(), which flips the shared expanded flag
 * and animates the overlay, icon and list together. Each row carries its own click listener, which
 * the adapter calls with the tapped row view.
 */
package com.lanreza.starhalo.ui.user

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.contactshare.contract.ShareContract
import com.lanreza.starhalo.utils.ScreenUtil
import com.lanreza.starhalo.R
import com.lanreza.starhalo.analytics.StatisticsReporter
import com.lanreza.starhalo.helper.WebUrlHelper
import com.lanreza.starhalo.ui.base.FragmentContainerActivity
import com.lanreza.starhalo.ui.collect.CollectFragment
import com.lanreza.starhalo.ui.dialog.FeedbackDialog
import com.lanreza.starhalo.ui.home.ClickStat
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.ui.notifysetting.SettingsPageFactory
import com.lanreza.starhalo.utils.AppUtils

/**
 * With a null activity, show() attaches nothing and returns. pageReferer goes to most menu
 * destinations and to some analytics events as their referer.
 */
class FloatMenuPresenter(
    private val activity: Activity?,
    val pageReferer: String
) : View.OnClickListener {

    /**
     * Null until the first tap on the button builds it; outside code can read it, but only this
     * class sets it.
     */
    var menuList: RecyclerView? = null
        private set

    /**
     * Full-screen dim layer created by the first show() that has an activity; tapping it while it
     * is visible collapses the menu.
     */
    var overlay: View? = null
        private set

    private var menuIcon: ImageView? = null

    private var menuAdapter: BaseQuickAdapter<MenuData, BaseViewHolder>? = null

    private var menuContainer: ViewGroup? = null

    /**
     * Returns early once menuContainer exists, so repeated show() calls never add the overlay or
     * button twice.
     */
    private fun attachOverlay() {
        val activity = activity ?: return
        if (menuContainer != null) {
            return
        }

        overlay = View(activity)
        overlay?.setBackgroundColor(Color.parseColor("#80000000"))
        overlay?.visibility = View.GONE
        overlay?.setOnClickListener {
            toggleMenu()
        }
        ((this.activity!!.findViewById<View>(android.R.id.content)) as FrameLayout).let {
            it.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.addView(createMenuContainer(activity))
            menuContainer?.apply {
                scaleX = 0f
                scaleY = 0f
                // The button starts at zero scale and bounces in half a second after it is
                // attached.
                postDelayed(BounceScaleRunnable(this), 500)
            }
        }
    }

    /**
     * Makes the button visible and forces the collapsed state without animation: the overlay and
     * list are hidden directly, so no collapse animation or end listener runs.
     */
    fun show() {
        attachOverlay()

        if (menuContainer == null)
            return

        menuContainer?.visibility = View.VISIBLE
        overlay?.visibility = View.GONE
        menuList?.visibility = View.GONE
        expanded = false
        menuIcon?.rotation = 0f
    }

    /**
     * Same reset as show(), but the button is hidden too; the views stay attached, so a later
     * show() reuses them.
     */
    fun hide() {
        if (menuContainer == null)
            return

        menuContainer?.visibility = View.GONE
        overlay?.visibility = View.GONE
        menuList?.visibility = View.GONE
        expanded = false
        menuIcon?.rotation = 0f
    }

    /**
     * True while the list is meant to be open. toggleMenu() flips it, show() and hide() clear it,
     * and the end of a collapse animation checks it again.
     */
    private var expanded = false

    /**
     * Builds the button only once and caches it in menuContainer. It is a 54dp square placed 65dp
     * up from the bottom-right corner and 20dp in from it, and its taps go to onClick.
     */
    private fun createMenuContainer(
        context: Context
    ): View {
        if (menuContainer == null) {
            val container = FrameLayout(context)
            val size = ScreenUtil.dpToPx(context, 54f)
            val layoutParams = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
                bottomMargin = ScreenUtil.dpToPx(context, 65f)
                rightMargin = ScreenUtil.dpToPx(context, 20f)
            }
            ViewCompat.setElevation(container, 6f)
            container.layoutParams = layoutParams
            container.setBackgroundResource(R.drawable.yellow_gradient_corner_btn)
            menuIcon = ImageView(context).apply {
                setImageResource(R.drawable.icon_float_menu)
                scaleType = ImageView.ScaleType.CENTER
            }
            container.addView(menuIcon, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            container.setOnClickListener(this)
            menuContainer = container
        }
        return menuContainer!!
    }

    /**
     * Builds a fresh list and a new MenuAdapter on each call, replacing menuAdapter. onClick calls
     * it only while menuList is still null.
     */
    private fun createMenuList(
        context: Context
    ): RecyclerView {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        return RecyclerView(context).apply {
            val background = R.drawable.white_round_2dp_bg
            this.layoutManager = layoutManager
            this.setBackgroundResource(background)
            menuAdapter = MenuAdapter(createMenuItems())
            adapter = menuAdapter
            ViewCompat.setElevation(this, ScreenUtil.dpToPx(context, 6f).toFloat())
        }
    }

    /**
     * Only the button registers this listener, so v is the button, and its on-screen bounds decide
     * where the list goes.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // Builds and attaches the list on the first tap only; its margins come from where the
        // button is at that moment and are never recomputed.
        if (menuList == null) {
            val context = v.context
            menuList = createMenuList(context)
            val parentView = AppUtils.findActivity(v)?.run {
                (findViewById<View>(android.R.id.content)) as FrameLayout
            } ?: return
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
            // Place the list to the left of the clicked button, aligned with its bottom edge
            val buttonRect = Rect()
            val parentRect = Rect()
            v.getGlobalVisibleRect(buttonRect)
            parentView.getGlobalVisibleRect(parentRect)
            // Bottom margin equals the gap between the parent's bottom and the button's bottom, so
            // both bottoms line up; e.g. parent bottom 2000 and button bottom 1805 give 195.
            layoutParams.bottomMargin = parentRect.bottom - buttonRect.bottom
            // The right margin spans the button's full width plus a 16dp gap. For example, parent
            // right 1080 and button left 918 give 162, and 16dp is 48px at density 3, so the
            // margin is 210.
            layoutParams.rightMargin = (parentRect.right - buttonRect.left) + ScreenUtil.dpToPx(v.context, 16f)
            parentView.addView(menuList, layoutParams)
        }
        // Runs on every tap, so the first tap both creates the list and opens it.
        toggleMenu()
    }

    /**
     * Needs overlay, menuIcon and menuList to exist, because the animators dereference them with
     * !!. That holds once show() has attached the views and the button has been tapped once.
     */
    private fun toggleMenu() {
        expanded = !expanded
        if (expanded) {
            menuList?.visibility = View.VISIBLE
            overlay?.visibility = View.VISIBLE
            menuList?.apply {
                // Drops the list 20dp first; the animation then slides it up into place.
                translationY = ScreenUtil.dpToPx(context, 20f).toFloat()
            }
            val animatorSet = AnimatorSet()
            // Single-value animators start from each property's current value, so a collapse cut
            // short resumes from where it stopped; the icon turns to 30 degrees.
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(overlay!!, "alpha", 1f), ObjectAnimator.ofFloat(menuIcon!!, "rotation", 30f), ObjectAnimator.ofFloat(menuList!!, "translationY", 0f), ObjectAnimator.ofFloat(menuList!!, "alpha", 1f)
            )
            menuList?.translationY
            animatorSet.duration = 200
            animatorSet.start()
            StatisticsReporter.getHost("me_setting_menu_show")
                .put("referer", pageReferer)
                .report()
        } else {
            val animatorSet = AnimatorSet()
            // Reverses the opening: the list slides back down 20dp and fades out, the overlay
            // fades out, and the icon returns to 0 degrees.
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(overlay!!, "alpha", 0f), ObjectAnimator.ofFloat(menuIcon!!, "rotation", 0f), ObjectAnimator.ofFloat(menuList!!, "translationY", ScreenUtil.dpToPx(menuList!!.context, 20f).toFloat()), ObjectAnimator.ofFloat(menuList!!, "alpha", 0f)
            )
            animatorSet.duration = 200
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // If the menu was reopened during the 200 ms fade-out, expanded is true again
                    // and the views must stay visible.
                    if (expanded) {
                        return
                    }
                    menuList?.visibility = View.GONE
                    overlay?.visibility = View.GONE
                }
            })
            animatorSet.start()
        }
    }

    /**
     * Seven rows in fixed order: invite, favorites, stickers, FAQs, feedback, rate and settings.
     * Each listener gets the tapped row view, and AppUtils.findActivity resolves the host activity
     * from it.
     */
    private fun createMenuItems(): List<MenuData> {
        return listOf(
            MenuData(R.drawable.icon_float_invite, R.string.invite_friends, View.OnClickListener {
                AppUtils.findActivity(it).run {
                    // Looks up the share feature's creator through ServiceLocator and shows its
                    // fragment inside FragmentContainerActivity.
                    val fragment = ServiceLocator.get(ShareContract.Creator::class.java)
                        .create(pageReferer)
                        .fragment
                    FragmentContainerActivity.start(this, fragment, null)
                    FeedReporter().reportEnterContact("me", pageReferer)
                }
            }), MenuData(R.drawable.icon_float_favorites, R.string.my_collect, onClickListener = View.OnClickListener {
                AppUtils.findActivity(it).run {
                    FragmentContainerActivity.start(this, CollectFragment.newInstance(pageReferer), null)
                    StatisticsReporter.getHost("favorite_click").report()
                }
            }), MenuData(R.drawable.icon_float_stickers, R.string.my_stickers, onClickListener = StickersClickListener), MenuData(R.drawable.icon_float_faqs, R.string.faqs, onClickListener = View.OnClickListener {
                WebUrlHelper.openInAppPage(it.context, "http://static.example/faqs.html", pageReferer)
                StatisticsReporter.getHost("me_click")
                    .put("item_name", "faqs")
                    .put("referer", pageReferer)
                    .report()
                // FAQ, feedback and rate collapse the menu after acting; invite, favorites,
                // stickers and settings open another screen and leave the menu expanded.
                toggleMenu()
            }), MenuData(R.drawable.icon_float_feedback, R.string.help_and_feedback, onClickListener = View.OnClickListener {
                AppUtils.findActivity(it).run {
                    // Feedback and rate need a supportFragmentManager, so they show their dialog
                    // only in a FragmentActivity; the menu collapses either way.
                    if (this is FragmentActivity) {
                        FeedbackDialog
                            .newInstance(pageReferer)
                            .show(supportFragmentManager, "me")
                    }
                    toggleMenu()
                }
            }), MenuData(R.drawable.icon_float_rate, R.string.rate_us, onClickListener = View.OnClickListener {
                AppUtils.findActivity(it).run {
                    if (this is FragmentActivity) {
                        ClickStat.show(supportFragmentManager, pageReferer)
                        StatisticsReporter.getHost("me_click").put("item_name", "rate").report()
                    }
                    toggleMenu()
                }
            }), MenuData(R.drawable.icon_float_setting, R.string.settings, onClickListener = View.OnClickListener {
                AppUtils.findActivity(it).run {
                    FragmentContainerActivity.start(this, SettingsPageFactory.newInstance(pageReferer), null)
                    StatisticsReporter.getHost("me_click")
                        .put("item_name", "set")
                        .report()
                }
            })
        )
    }

    /**
     * One menu row: an icon drawn left of the label, and the action to run when the row is tapped.
     */
    data class MenuData(
        @DrawableRes val iconRes: Int,
        @StringRes val nameRes: Int,
        val onClickListener: View.OnClickListener
    )

    /**
     * Binds MenuData rows to the view_me_menu_item layout and serves as its own item-click
     * listener.
     */
    class MenuAdapter(menuData: List<MenuData>) :
        BaseQuickAdapter<MenuData, BaseViewHolder>(R.layout.view_me_menu_item, menuData),
        BaseQuickAdapter.OnItemClickListener {

        init {
            setOnItemClickListener(this)
        }

        override fun convert(helper: BaseViewHolder?, item: MenuData?) {
            if (helper != null && item != null) {
                helper.getView<TextView>(R.id.textView).also {
                    it.setText(item.nameRes)
                    // setCompoundDrawables draws nothing until bounds are set, so the icon is
                    // given its intrinsic width and height first.
                    val left = mContext.resources.getDrawable(item.iconRes)
                    left.setBounds(0, 0, left.intrinsicWidth, left.intrinsicHeight)
                    it.setCompoundDrawables(left, null, null, null)
                }
            }
        }

        /**
         * Passes the tap to the row's own listener along with the row view; a position with no
         * item is ignored.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            val data = getItem(position)
            if (data != null) {
                data.onClickListener.onClick(view)
            }
        }
    }
}
