/*
 * Shows a profile step where the user enters a nickname and picks a gender, then saves them and
 * moves on to the avatar step. Typing runs local checks first: a trimmed length of at least 6 and
 * a chosen gender enable the Next button. Longer names also start a one-second debounced server
 * check through the presenter. Pressing Next saves at once when the nickname equals the stored
 * one. Otherwise it sets pendingSubmit, and the presenter's onNicknameChecked reply finishes the
 * save. A loading dialog held by offsetHelper is shown on Next and hidden by every presenter
 * callback that gets past its guards.
 */
package com.ixnobex.login.ui

import android.content.Context
import android.graphics.Color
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
import androidx.lifecycle.Observer
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.library.base.widget.GradientBorderDrawable
import com.ixnobex.login.LoginCompat
import com.ixnobex.login.R
import com.ixnobex.login.logic.AccountPresenter
import com.ixnobex.login.logic.LoginContract
import com.ixnobex.login.logic.LoginUtils
import com.ixnobex.login.logic.ProfileEditPresenter
import com.lanreza.starhalo.utils.ScreenUtil

class EditUserInfoFragment : PageTrackFragment(), View.OnClickListener,
    LoginContract.View2 {

    /**
     * Holds the loading dialog shown by bindContext and dismissed by hideLoading, and also applies
     * the top inset used by alignChildOffset.
     */
    private val offsetHelper = LoadingDialogHolder()
    private lateinit var presenter: LoginContract.Presenter
    /**
     * 0 means no gender chosen yet and keeps Next disabled; the male option sets 1 and the female
     * option sets 2.
     */
    private var gender: Int = 0
    /**
     * Nickname read from the account store; an unchanged nickname skips the server check on both
     * the debounce path and the Next path.
     */
    private var savedNickname: String? = null
    /**
     * Last nickname sent by the debounced check, so the same text is not submitted twice in a row.
     */
    private var currentNickname: String? = null
    /**
     * True only between pressing Next with a changed nickname and the presenter's check reply; it
     * tells onNicknameChecked to go on and save.
     */
    private var pendingSubmit = false

    companion object {
        fun newInstance(pageReferer: String): EditUserInfoFragment =
            EditUserInfoFragment().apply {
                arguments = Bundle().apply { PageTrackFragment.setPrePageReferer(this, pageReferer) }
            }
    }

    override fun isTrackEnabled() = false

    override fun getReferrerSuffix(): String = "nlgpf"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_edit_userinfo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.flFemale).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.flMale).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClear).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        alignChildOffset(view, requireView().findViewById<TextView>(R.id.tvSkip))
        requireView().findViewById<EditText>(R.id.etNickname)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The counter uses the untrimmed length, while validation uses the trimmed
                    // text: "  abcdef " shows 9/30 here but counts as 6 for isSubmittable.
                    requireView().findViewById<TextView>(R.id.tvInputCount).visibility =
                        if (requireView().findViewById<EditText>(R.id.etNickname).text.isNotEmpty()) View.VISIBLE else View.GONE
                    requireView().findViewById<TextView>(R.id.tvInputCount).text = String.format(
                        "%d/%d",
                        requireView().findViewById<EditText>(R.id.etNickname).text.length,
                        30
                    )
                }

                override fun afterTextChanged(s: Editable?) {
                    val isEmpty =
                        requireView().findViewById<EditText>(R.id.etNickname).text.isNullOrEmpty()
                    requireView().findViewById<ImageView>(R.id.ivClear).visibility =
                        if (isEmpty) View.GONE else View.VISIBLE
                    requireView().findViewById<Button>(R.id.btnNext).isEnabled = isSubmittable()
                    // Names shorter than 6 trimmed characters get a yellow hint and are never sent
                    // to the server; longer ones hide the tip and schedule the delayed check.
                    if (getNickname().length < 6) {
                        requireView().findViewById<TextView>(R.id.tvErrorTips).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvErrorTips).text =
                            getString(R.string.login_nickname_char)
                        requireView().findViewById<TextView>(R.id.tvErrorTips).setTextColor(
                            LoginCompat.getColorCompat(
                                resources,
                                R.color.login_yellow
                            )
                        )
                    } else {
                        postNicknameCheck()
                        requireView().findViewById<TextView>(R.id.tvErrorTips).visibility =
                            View.GONE
                    }
                }
            })
        // When the login flow broadcasts its finish event, this page pops itself while its view is
        // alive.
        LiveEventBus.get().with("login_finish_event_key", LoginUtils::class.java)
            .observe(viewLifecycleOwner, object : Observer<LoginUtils> {
                override fun onChanged(event: LoginUtils?) {
                    activity?.onBackPressed()
                }
            })
        // The presenter is created before setText below, so the watcher's delayed check always
        // finds it set.
        presenter = ProfileEditPresenter(this)
        val userInfo =
            AccountPresenter.getInstance().accountStore?.getUserBasicInfo()
        if (userInfo != null) {
            savedNickname = userInfo.nickName
            // Setting the text fires the watcher, which may post a check; nicknameCheckTask then
            // returns early because the text equals savedNickname.
            requireView().findViewById<EditText>(R.id.etNickname).setText(userInfo.nickName)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The chosen option gets the gradient background and selected state, the other gets
            // the gray background. The button is rechecked because gender is half of
            // isSubmittable.
            R.id.flMale -> {
                LoginCompat.setBackgroundCompat(requireView().findViewById<FrameLayout>(R.id.flMale), createSelectedBackground())
                requireView().findViewById<FrameLayout>(R.id.flMale).isSelected = true
                requireView().findViewById<FrameLayout>(R.id.flFemale)
                    .setBackgroundResource(R.drawable.login_gray_corner_bg)
                requireView().findViewById<FrameLayout>(R.id.flFemale).isSelected = false
                gender = 1
                requireView().findViewById<Button>(R.id.btnNext).isEnabled = isSubmittable()
            }
            R.id.flFemale -> {
                LoginCompat.setBackgroundCompat(requireView().findViewById<FrameLayout>(R.id.flFemale), createSelectedBackground())
                requireView().findViewById<FrameLayout>(R.id.flFemale).isSelected = true
                requireView().findViewById<FrameLayout>(R.id.flMale)
                    .setBackgroundResource(R.drawable.login_gray_corner_bg)
                requireView().findViewById<FrameLayout>(R.id.flMale).isSelected = false
                gender = 2
                requireView().findViewById<Button>(R.id.btnNext).isEnabled = isSubmittable()
            }
            R.id.ivClear -> requireView().findViewById<EditText>(R.id.etNickname).setText("")
            R.id.btnNext -> {
                bindContext(activity)
                val enteredNickname = getNickname()
                if (savedNickname == enteredNickname) {
                    // Unchanged nickname: save directly with the current gender, no validity round
                    // trip.
                    presenter.saveProfile(enteredNickname, gender)
                } else {
                    // Set before the request, so the reply in onNicknameChecked knows to continue
                    // with saveProfile.
                    pendingSubmit = true
                    presenter.submitNickname(enteredNickname)
                }
            }
        }
    }

    private fun createSelectedBackground(): Drawable {
        val startColor =
            LoginCompat.getColorCompat(resources, R.color.login_gradient_start)
        val endColor =
            LoginCompat.getColorCompat(resources, R.color.login_gradient_end)
        // Built new on each tap from the two gradient colours, a width of 2dp converted to pixels,
        // and white.
        return GradientBorderDrawable(
            startColor, endColor, ScreenUtil.dpToPx(context, 2f), Color.WHITE
        )
    }

    private fun isSubmittable(): Boolean =
        getNickname().length >= 6 && gender != 0

    private fun getNickname(): String {
        return requireView().findViewById<EditText>(R.id.etNickname).text.toString().trim()
    }

    /**
     * Runs one second after the last qualifying edit. It skips the request when the text is back
     * to the stored nickname or equals the one last submitted.
     */
    private val nicknameCheckTask = object : Runnable {
        override fun run() {
            if (isDestroyed2) {
                return
            }
            val nickname = getNickname()
            if (nickname == savedNickname) {
                return
            }
            if (nickname.length >= 6 && nickname != currentNickname) {
                currentNickname = nickname
                presenter.submitNickname(nickname)
            }
        }
    }

    private fun postNicknameCheck() {
        // Removing before reposting restarts the delay. Edits at 0 ms and 400 ms give a single
        // check at about 1400 ms.
        requireView().findViewById<EditText>(R.id.etNickname)
            .removeCallbacks(nicknameCheckTask)
        requireView().findViewById<EditText>(R.id.etNickname)
            .postDelayed(nicknameCheckTask, 1000L)
    }

    override fun onNicknameChecked(nickname: String, valid: Boolean, errorMsg: String?) {
        if (isDestroyed2) {
            return
        }
        // Replies for text the user has since changed are dropped. No error is shown and neither
        // pendingSubmit nor the loading dialog is touched.
        if (nickname != getNickname()) {
            return
        }
        if (valid) {
            if (pendingSubmit) {
                // The save goes out before hideLoading below runs, so the dialog is dismissed
                // while the save request is in flight.
                presenter.saveProfile(nickname, gender)
                pendingSubmit = false
            }
        } else {
            // The server message is used when present; otherwise a local string is shown, in red
            // to set it apart from the yellow length hint.
            requireView().findViewById<TextView>(R.id.tvErrorTips).text =
                errorMsg ?: getString(R.string.nick_name_illegal)
            requireView().findViewById<TextView>(R.id.tvErrorTips).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvErrorTips).setTextColor(
                LoginCompat.getColorCompat(
                    resources,
                    R.color.login_error_red
                )
            )
        }
        pendingSubmit = false
        hideLoading()
    }

    override fun onNicknameCheckFailed() {
        if (isDestroyed2) {
            return
        }
        pendingSubmit = false
        hideLoading()
    }

    override fun showUserInfo(userInfo: UserBasicInfo) {
        if (isDestroyed2) {
            return
        }
        hideLoading()
        activity?.let {
            // Hands the saved nickname to the avatar step, using an empty string when it is null,
            // and keeps this page's referer.
            LoginCompat.openPublishPage(
                it,
                EditAvatarFragment.newInstance(userInfo.nickName ?: "", referer),
                referer
            )
        }
    }

    override fun onUpdateFailed(errorMsg: String?) {
        if (isDestroyed2) {
            return
        }
        hideLoading()
        ToastUtils.showShortAsync(R.string.load_failed)
    }

    override fun onDestroyView() {
        // 页面销毁时停止延迟的昵称检查
        view?.findViewById<EditText>(R.id.etNickname)
            ?.removeCallbacks(nicknameCheckTask)
        super.onDestroyView()
    }

    fun bindContext(context: Context?) {
        offsetHelper.showDialog(context)
    }

    fun alignChildOffset(
        parentView: View, offsetChildView: View
    ) {
        offsetHelper.applyTopInset(parentView, offsetChildView)
    }

    override fun hideLoading() {
        offsetHelper.dismissDialog()
    }
}
