/*
 * A profile-setup screen where the user enters a nickname and picks a gender before moving on to
 * the avatar step. Each edit of the nickname field updates a clear button, a character counter and
 * a hint. Once the trimmed text reaches six characters, it restarts a one-second debounced
 * availability check through the presenter. Pressing next submits at once if the nickname is
 * unchanged; otherwise it asks for a check and raises a flag so that a passing result submits the
 * profile. Presenter callbacks first check isViewDestroyed, and a login-finish event on the bus
 * backs out of the activity.
 */
package com.ixnobex.login.ui

import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.ui.BaseFragment
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.DisplayUtils
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.library.base.widget.GradientRoundDrawable
import com.ixnobex.login.LoginNavigator
import com.ixnobex.login.R
import com.ixnobex.login.logic.LoginFinishEvent
import com.ixnobex.login.logic.LoginManager
import com.ixnobex.login.logic.UserInfoContract
import com.ixnobex.login.logic.UserInfoPresenter

/**
 * Serves as the View side of UserInfoContract. The presenter is a lateinit created in
 * onViewCreated, so nothing that uses it may run before then.
 */
class UserInfoEditFragment : BaseFragment(), View.OnClickListener, UserInfoContract.View {
    companion object {
        /**
         * The referer goes into the arguments bundle rather than a field, so it is kept when the
         * system recreates the fragment.
         */
        fun newInstance(pageReferer: String): UserInfoEditFragment {
            val fragment = UserInfoEditFragment()
            val bundle = Bundle()
            BaseFragment.setPrePageReferer(bundle, pageReferer)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var presenter: UserInfoContract.Presenter
    /**
     * 0 means no choice yet, 1 male, 2 female; isFormValid treats 0 as incomplete.
     */
    private var selectedGender = 0
    /**
     * The account's nickname at load time; a field still equal to it needs no availability check.
     */
    private var originalNickname: String? = null
    /**
     * Last nickname sent by the debounced task, so retyping the same text does not send it again.
     */
    private var pendingNickname: String? = null
    // Set when "next" was pressed and the profile should be submitted once the nickname check passes
    private var awaitingNicknameCheck = false
    /**
     * Loading, keyboard and scroll handling are all delegated to this helper through the three
     * methods at the end of the class.
     */
    private val keyboardHelper = LoadingHelper()

    // Debounced check of a changed nickname, skipped for the original or an already requested one
    private val nicknameCheckTask = Runnable {
        if (isViewDestroyed) return@Runnable
        val current = nicknameInput().trim()
        if (current == originalNickname) return@Runnable
        // Example: typing "abcdef" sends one check. Adding "g" and deleting it within the debounce
        // window reaches the task as "abcdef" again and is skipped.
        if (current.length < 6 || current == pendingNickname) return@Runnable
        pendingNickname = current
        presenter.checkNickname(current)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_fragment_edit_userinfo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FrameLayout>(R.id.flFemale).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.flMale).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivClear).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        val targetView = view.findViewById<TextView>(R.id.tvSkip)
        // Hands tvSkip to the helper so it is scrolled into view together with the layout.
        scrollChildIntoView(view, targetView)

        view.findViewById<EditText>(R.id.etNickname).addTextChangedListener(object : TextWatcher {
            // The button state is recomputed on every edit. A short name shows the yellow length
            // hint. A long enough one hides the hint, which also clears any red error left by an
            // earlier failed check.
            override fun afterTextChanged(s: Editable?) {
                val content = view.findViewById<EditText>(R.id.etNickname).text
                val isEmpty = content.isNullOrEmpty()
                view.findViewById<ImageView>(R.id.ivClear).visibility = if (isEmpty) View.GONE else View.VISIBLE
                view.findViewById<Button>(R.id.btnNext).isEnabled = isFormValid()
                val trimmedNick = nicknameInput().trim()
                if (trimmedNick.length < 6) {
                    view.findViewById<TextView>(R.id.tvErrorTips).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvErrorTips).text = getString(R.string.login_nickname_char)
                    view.findViewById<TextView>(R.id.tvErrorTips).setTextColor(LoginNavigator.getColor(resources, R.color.login_yellow))
                } else {
                    scheduleNicknameCheck()
                    view.findViewById<TextView>(R.id.tvErrorTips).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The counter shows the raw, untrimmed length against 30 and hides when the field is
            // empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view.findViewById<TextView>(R.id.tvInputCount).visibility =
                        if (view.findViewById<EditText>(R.id.etNickname).text.isNotEmpty()) View.VISIBLE else View.GONE
                view.findViewById<TextView>(R.id.tvInputCount).text = String.format("%d/%d", view.findViewById<EditText>(R.id.etNickname).text.length, 30)
            }
        })

        // Observing with the fragment as owner ties the subscription to its lifecycle.
        LiveEventBus.get().with("login_finish_event_key", LoginFinishEvent::class.java).observe(this, object : Observer<LoginFinishEvent> {
            override fun onChanged(loginFinishEvent: LoginFinishEvent?) {
                activity?.onBackPressed()
            }
        })

        // The presenter exists before setText fills in the saved name. That setText fires the
        // watcher, which may schedule the task, but the task returns early because the text equals
        // originalNickname.
        presenter = UserInfoPresenter(this)
        val account = LoginManager.instance().account
        val basicInfo = account?.basicInfo
        if (null != account && null != basicInfo) {
            originalNickname = basicInfo.nickName
            view.findViewById<EditText>(R.id.etNickname).setText(basicInfo.nickName)
        }
    }

    override fun onClick(v: View?) {
        if (null == v) return
        // The two gender tiles act as a pair: the tapped one gets the gradient background and
        // selected state, the other is reset to the gray background.
        when (v.id) {
            R.id.flMale -> {
                view!!.findViewById<FrameLayout>(R.id.flMale).let {
                    LoginNavigator.applyBackground(it, createSelectionBackground())
                    it.isSelected = true
                }
                view!!.findViewById<FrameLayout>(R.id.flFemale).let {
                    it.setBackgroundResource(R.drawable.login_gray_corner_bg)
                    it.isSelected = false
                }
                selectedGender = 1
                view!!.findViewById<Button>(R.id.btnNext).isEnabled = isFormValid()
            }

            R.id.flFemale -> {
                view!!.findViewById<FrameLayout>(R.id.flFemale).let {
                    LoginNavigator.applyBackground(it, createSelectionBackground())
                    it.isSelected = true
                }
                view!!.findViewById<FrameLayout>(R.id.flMale).let {
                    it.setBackgroundResource(R.drawable.login_gray_corner_bg)
                    it.isSelected = false
                }
                selectedGender = 2
                view!!.findViewById<Button>(R.id.btnNext).isEnabled = isFormValid()
            }

            // Clearing goes through setText, so the watcher hides the clear button, shows the
            // length hint and disables next.
            R.id.ivClear -> view!!.findViewById<EditText>(R.id.etNickname).setText("")

            R.id.btnNext -> {
                hideKeyboard(activity)
                val trimmedNick = nicknameInput().trim()
                // An unchanged name is submitted directly. A changed one is checked at once, with
                // no debounce, and submission waits for onNicknameChecked.
                if (originalNickname == trimmedNick) {
                    presenter.submitUserInfo(trimmedNick, selectedGender)
                } else {
                    awaitingNicknameCheck = true
                    presenter.checkNickname(trimmedNick)
                }
            }
        }
    }

    private fun createSelectionBackground(): Drawable {
        val startColor = LoginNavigator.getColor(resources, R.color.login_gradient_start)
        val endColor = LoginNavigator.getColor(resources, R.color.login_gradient_end)
        // The corner radius is 2dp converted to pixels for the current display.
        return GradientRoundDrawable(startColor, endColor, DisplayUtils.dpToPx(context, 2f), -0x1)
    }

    private fun isFormValid(): Boolean {
        // Example: "  abcde " trims to five characters, so it fails even with a gender chosen.
        return nicknameInput().trim().length >= 6 && 0 != selectedGender
    }

    private fun nicknameInput(): String {
        // Needs a live view; callers reached from async work test isViewDestroyed before calling
        // it.
        return view!!.findViewById<EditText>(R.id.etNickname).text.toString()
    }

    private fun scheduleNicknameCheck() {
        // Removing before posting restarts the one-second timer on each keystroke, so only a pause
        // of a second after the last edit starts a check.
        view!!.findViewById<EditText>(R.id.etNickname).removeCallbacks(nicknameCheckTask)
        view!!.findViewById<EditText>(R.id.etNickname).postDelayed(nicknameCheckTask, 1000)
    }

    override fun onNicknameChecked(nickname: String, result: Boolean, message: String?) {
        // Results for text the user has since changed are dropped, e.g. a reply for "abcdef"
        // arriving after the field reads "abcdefg".
        if (isViewDestroyed || nickname != nicknameInput().trim()) return
        // A pass submits only when next started the check. A failure shows the server message, or
        // a default, in red.
        if (result) {
            if (awaitingNicknameCheck) {
                presenter.submitUserInfo(nickname, selectedGender)
                awaitingNicknameCheck = false
            }
        } else {
            view!!.findViewById<TextView>(R.id.tvErrorTips).run {
                text = message ?: getString(R.string.nick_name_illegal)
                visibility = View.VISIBLE
                setTextColor(LoginNavigator.getColor(this@UserInfoEditFragment.resources, R.color.login_error_red))
            }
        }
        // The flag is cleared in every non-stale case, so after a rejected name the user must
        // press next again.
        awaitingNicknameCheck = false
        hideLoading()
    }

    override fun onSubmitFinished() {
        if (isViewDestroyed) return
        hideLoading()
    }

    override fun onProfileSaved(userInfo: UserBasicInfo) {
        if (isViewDestroyed) return
        hideLoading()
        // Opens the avatar step with the saved nickname, or an empty string when it is null,
        // passing this page as referer.
        activity?.run { LoginNavigator.openPage(this, EditAvatarFragment.factory.newInstance(userInfo.nickName
                ?: "", curPageReferer), curPageReferer) }
    }

    override fun onSubmitFailed(message: String?) {
        if (isViewDestroyed) return
        hideLoading()
        // The user always sees the same generic failure toast.
        ToastUtils.showToast(R.string.load_failed)
    }

    override fun onDestroyView() {
        // Cancels any pending debounced check before the view goes away, so the task is not run
        // against a destroyed view.
        view?.findViewById<EditText>(R.id.etNickname)?.removeCallbacks(nicknameCheckTask)
        super.onDestroyView()
    }

    override fun isTitleBarVisible(): Boolean {
        return false
    }

    override fun getPageTag(): String? {
        return "nlgpf"
    }

    /**
     * These three methods only forward to keyboardHelper.
     */
    fun hideLoading() {
        keyboardHelper.hideLoading()
    }

    fun hideKeyboard(activity: Context?) {
        keyboardHelper.hideKeyboard(activity)
    }

    fun scrollChildIntoView(parentView: View, offsetChildView: View) {
        keyboardHelper.scrollChildIntoView(parentView, offsetChildView)
    }
}
