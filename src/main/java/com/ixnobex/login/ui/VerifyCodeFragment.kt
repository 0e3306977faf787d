/*
 * Shows the page where a user enters an SMS code sent to a phone number, then submits it to log in
 * or, for any other "verifyType", to bind the number. newInstance packs the phone, type and
 * referer into arguments, and onViewCreated reads them and wires the input, the resend button and
 * two event-bus observers. One observer closes the page when a login finishes; the other pulls a
 * code from an incoming SMS. Typed and auto-read codes both go through submitCode, which shows a
 * loading dialog that every asynchronous result hides, unless the page is already destroyed. A
 * self-rescheduling Runnable counts down the resend cool-down from the last send time the
 * presenter keeps.
 */
package com.ixnobex.login.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.login.LoginCompat
import com.ixnobex.login.R
import com.ixnobex.login.entity.BindEntity
import com.ixnobex.login.entity.LoginEntity
import com.ixnobex.login.entity.LoginType
import com.ixnobex.login.logic.AccountPresenter
import com.ixnobex.login.logic.LoginCallback
import com.ixnobex.login.logic.LoginUtils
import com.ixnobex.login.logic.ResultCallback
import com.ixnobex.login.logic.SmsRetrieverHelper
import java.util.regex.Pattern

/**
 * Acts as its own click listener for the resend and back buttons, and onClick dispatches on the
 * view id.
 */
class VerifyCodeFragment : PageTrackFragment(), View.OnClickListener {
    /**
     * Cool-down in seconds between sends; resendTicker multiplies it by 1000 to compare against
     * milliseconds.
     */
    private val resendIntervalSeconds = 60
    private var phone: String = ""
    /**
     * Any value other than "login" routes submitCode to bindAccount; the value is also sent as
     * item_type in every submit event.
     */
    private var verifyType: String = "login"
    /**
     * Epoch milliseconds of the last send for this phone, taken from AccountPresenter so a
     * reopened page resumes the countdown; with 0 the elapsed time exceeds the cool-down and
     * resend is enabled at once.
     */
    private var lastSendTime: Long = 0

    /**
     * Caller-supplied listener; only the success path of loginWithCode reports to it.
     */
    private var callback: UserService.LoginCallback? = null

    fun setCallback(callback: UserService.LoginCallback?) {
        this.callback = callback
    }

    fun getCallback(): UserService.LoginCallback? {
        return callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_input_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to an empty phone and to login mode.
        phone = arguments?.getString("phone") ?: ""
        verifyType = arguments?.getString("verifyType") ?: "login"
        // Has to be read before resendTicker is first posted below, or the first tick would count
        // from 0 and enable resend immediately.
        lastSendTime = AccountPresenter.getInstance().getLastCodeSentTime(phone)
        // Passes the back button to the loading helper's applyTopInset as the child to offset
        // within the page.
        showOffsetPopup(view, requireView().findViewById(R.id.ivBack))
        val spannable = SpannableStringBuilder()
        val tips = getString(R.string.login_verify_code_tips)
        spannable.append(tips)
        // Both spans below start at tips.length, so only the newline and the phone number get the
        // colour and bold style.
        spannable.append("\n$phone")
        //给手机号添加样式
        spannable.setSpan(
            ForegroundColorSpan(0xFF3D3D47.toInt()),
            tips.length,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        //给手机号添加样式
        spannable.setSpan(
            StyleSpan(Typeface.BOLD), tips.length, spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvTips).text = spannable
        // Typed codes reach submitCode when the input reports completion, the same path auto-read
        // SMS codes take.
        requireView().findViewById<VerifyCodeEt>(R.id.verifyCodeEt).setOnCompleteListener(object :
            VerifyCodeEt.OnCompleteListener {
            override fun onComplete(code: String) {
                submitCode(code)
            }
        })
        requireView().findViewById<VerifyCodeEt>(R.id.verifyCodeEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Any edit hides the error text that onLoginFailed showed.
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<TextView>(R.id.tvErrorTips).visibility = View.GONE
                }

            })
        // Posted rather than run directly so the first tick happens on the view's message queue;
        // each tick reposts itself while the cool-down lasts.
        requireView().findViewById<TextView>(R.id.tvResend).post(resendTicker)
        requireView().findViewById<TextView>(R.id.tvResend).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        // Observing with viewLifecycleOwner ties both bus observers to the view; a login finished
        // anywhere closes this page through back navigation.
        LiveEventBus.get()
            .with<LoginUtils>("login_finish_event_key", LoginUtils::class.java)
            .observe(viewLifecycleOwner, object : Observer<LoginUtils?> {
                private fun onLoginFinished(loginCallback: LoginUtils?) {
                    activity?.onBackPressed()
                }

                override fun onChanged(loginCallback: LoginUtils?) {
                    onLoginFinished(loginCallback)
                }

            })
        LiveEventBus.get().with("key_event_sms_rece", String::class.java)
            .observe(viewLifecycleOwner, object : Observer<String?> {
                private fun handleSmsCode(sms: String?) {
                    if (sms != null) {
                        var reason = ""
                        var isSuccess = false
                        var smsCode = ""
                        // Takes the first run of 4 to 6 digits, skipping shorter runs: "Your code
                        // is 482913." gives "482913", and a 7-digit run gives its first six
                        // digits.
                        val matcher = Pattern.compile("\\d{4,6}").matcher(sms)
                        if (matcher.find()) {
                            smsCode = matcher.group()
                        }
                        // With no match, the whole SMS text is logged as the reason; after a match
                        // the reason is "none".
                        if (TextUtils.isEmpty(smsCode)) {
                            reason = sms
                        } else {
                            isSuccess = true
                            reason = "none"
                            requireView().findViewById<VerifyCodeEt>(R.id.verifyCodeEt).setTextStr(smsCode)
                            submitCode(smsCode)
                        }
                        // Sent for every non-null message, found code or not, with item_type
                        // carrying the result as "true" or "false".
                        EventLogger.event("phone_code_auto_obtain")
                            .addParam("referer", getReferer())
                            .addParam("item_type",isSuccess.toString())
                            .addParam("reason", reason)
                            .send()
                    }
                }

                override fun onChanged(sms: String?) {
                    handleSmsCode(sms)
                }
            })
        SmsRetrieverHelper().startListening(activity)
    }

    /**
     * Shows loading and logs the submit before branching, so every attempt is counted even if the
     * request never returns.
     */
    private fun submitCode(code: String) {
        showLoading(activity)
        reportSubmit()
        if (verifyType == "login") {
            loginWithCode(code)
        } else {
            bindAccount(code)
        }
    }

    /**
     * Handles five possible outcomes, and each first checks isDestroyed2 so a reply arriving after
     * the page is gone touches no views.
     */
    private fun loginWithCode(code: String) {
        val accountPresenter = AccountPresenter.getInstance()
        accountPresenter.login(
            LoginType.PHONE.identityType,
            phone,
            code,
            null,
            null,
            object : LoginCallback {
                override fun onLoginSuccess(entity: LoginEntity) {
                    if (isDestroyed2()) {
                        return
                    }
                    hideLoading()
                    // The caller hears of success only when a callback is set and the account
                    // store holds a user entity; the toast and success event happen either way.
                    getCallback()?.let { loginCallback ->
                        val presenter = AccountPresenter.getInstance()
                        presenter.accountStore?.getUserEntity()?.let {
                            loginCallback.onSuccess(it)
                        }
                    }
                    ToastUtils.showLongAsync(R.string.login_successfully)
                    reportSubmitSuccess()
                }

                override fun onNeedLinkAccount(basicInfo: UserBasicInfo?) {
                    if (isDestroyed2()) {
                        return
                    }
                    hideLoading()
                    // The link-account, edit-profile and bind-phone outcomes each hand off to
                    // another page or dialog, passing this page's referer on.
                    activity?.let {
                        LoginCompat.openPublishPage(
                            it,
                            LinkAccountFragment.newInstance(basicInfo, getReferer()),
                            getReferer()
                        )
                    }

                }

                override fun onNeedEditProfile() {
                    if (isDestroyed2()) {
                        return
                    }
                    hideLoading()
                    activity?.let {
                        EditFileChooseDialog.launch(it, getReferer())
                    }
                }

                override fun onNeedBindPhone() {
                    if (isDestroyed2()) {
                        return
                    }
                    hideLoading()
                    activity?.let {
                        LoginCompat.openPublishPage(
                            it,
                            BindPhoneFragment.newInstance(getReferer()),
                            getReferer()
                        )
                    }
                }

                override fun onLoginFailed(errorCode: Int?, errorMsg: String?) {
                    if (isDestroyed2()) {
                        return
                    }
                    hideLoading()
                    // Marks the input as wrong and shows the error text; the text is hidden again
                    // on the next edit.
                    requireView().findViewById<VerifyCodeEt>(R.id.verifyCodeEt).setError(true)
                    requireView().findViewById<TextView>(R.id.tvErrorTips).visibility = View.VISIBLE
                    // A null message is recorded as "network_error".
                    reportSubmitFail(errorMsg)
                }
            }
        )


    }

    /**
     * Binds the phone to the account using the entered code; success closes this page instead of
     * notifying the stored callback.
     */
    private fun bindAccount(code: String) {
        val accountPresenter = AccountPresenter.getInstance()
        accountPresenter.bindAccount(
            LoginType.PHONE.identityType,
            phone,
            code,
            "",
            getReferer(),
            object : ResultCallback<BindEntity?> {
                override fun onSuccess(code: Int?, entity: BindEntity?) {
                    if (isDestroyed2()) {
                        return
                    }
                    hideLoading()
                    activity?.onBackPressed()
                    ToastUtils.showLongAsync("Verify account success!")
                    reportSubmitSuccess()
                }

                override fun onError(errorCode: Int?, errorMsg: String?) {
                    if (isDestroyed2()) {
                        return
                    }
                    hideLoading()
                    // Falls back to a fixed message when the server gives none.
                    if (errorMsg.isNullOrEmpty()) {
                        ToastUtils.showShortAsync("Verify account fail!")
                    } else {
                        ToastUtils.showShortAsync(errorMsg)
                    }
                    reportSubmitFail(errorMsg)
                }
            }
        )

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvResend -> {
                resendCode()
            }
            R.id.ivBack -> {
                activity?.onBackPressed()
            }
            else -> {}
        }
    }

    /**
     * On success the send time is re-read from the presenter, the countdown is restarted and the
     * input and error text are cleared; on failure only a toast appears and the cool-down state
     * stays as it was.
     */
    private fun resendCode() {
        showLoading(activity)
        val accountPresenter: AccountPresenter = AccountPresenter.getInstance()
        accountPresenter.sendPhoneCode(phone, object : ResultCallback<Void?> {
            override fun onSuccess(code: Int?, entity: Void?) {
                if (isDestroyed2()) {
                    return
                }
                hideLoading()
                lastSendTime =
                    AccountPresenter.getInstance().getLastCodeSentTime(phone)
                // The button is disabled while a countdown runs, so a resend can only succeed
                // after the previous tick chain has stopped, and this post starts a single new
                // chain.
                requireView().findViewById<TextView>(R.id.tvResend).post(resendTicker)
                requireView().findViewById<VerifyCodeEt>(R.id.verifyCodeEt).clearText()
                requireView().findViewById<TextView>(R.id.tvErrorTips).visibility = View.GONE
            }

            override fun onError(errorCode: Int?, errorMsg: String?) {
                if (isDestroyed2()) {
                    return
                }
                hideLoading()
                ToastUtils.showLongAsync("Resend code fail")
            }
        }, getReferer())
    }

    private val resendTicker: Runnable = object : Runnable {
        override fun run() {
            // A tick queued while the view was already detached (removeCallbacks no longer reaches
            // the window's handler then) ends here once the view is gone.
            if (view == null) return
            // Example: 12,400 ms after a send, the label shows 60 - 12 = 48 and the next tick is
            // posted after 1000 - 400 = 600 ms, which keeps ticks on whole seconds since the send.
            val passTime = System.currentTimeMillis() - lastSendTime
            if (passTime < resendIntervalSeconds * 1000) {
                requireView().findViewById<TextView>(R.id.tvResend).text = getString(
                    R.string.login_resend,
                    resendIntervalSeconds - passTime / 1000
                )
                requireView().findViewById<TextView>(R.id.tvResend)
                    .postDelayed(this, 1000 - passTime % 1000)
                requireView().findViewById<TextView>(R.id.tvResend)
                    .setTextColor(resources.getColor(R.color.base_txt_primary))
                requireView().findViewById<TextView>(R.id.tvResend).isEnabled = false
            } else {
                requireView().findViewById<TextView>(R.id.tvResend).text =
                    getString(R.string.login_resend_code)
                requireView().findViewById<TextView>(R.id.tvResend)
                    .setTextColor(resources.getColor(R.color.login_yellow))
                requireView().findViewById<TextView>(R.id.tvResend).isEnabled = true
            }
        }
    }

    override fun onDestroyView() {
        // Cancels the pending countdown tick while the view still exists.
        requireView().findViewById<TextView>(R.id.tvResend).removeCallbacks(resendTicker)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Drops the caller's callback with the page; a rebuilt view still reports to it.
        callback = null
        super.onDestroy()
    }

    override fun getReferrerSuffix(): String = "nlgc"

    private fun reportSubmit() {
        EventLogger.event("phone_code_submit")
            .addParam("referer", getReferer())
            .addParam("item_type", verifyType)
            .send()
    }

    private fun reportSubmitSuccess() {
        EventLogger.event("phone_code_submit_succ")
            .addParam("referer", getReferer())
            .addParam("item_type", verifyType)
            .send()
    }

    /**
     * errorMsg is null when the failure carried no message; it is then logged as "network_error".
     */
    private fun reportSubmitFail(errorMsg: String?) {
        EventLogger.event("phone_code_submit_fail")
            .addParam("referer", getReferer())
            .addParam("item_type", verifyType)
            .addParam("reason", errorMsg ?: "network_error")
            .send()
    }

    /**
     * Owns the loading dialog; each showLoading in submitCode and resendCode is paired with a
     * hideLoading in every live result path.
     */
    private val loadingHelper = LoadingDialogHolder()

    fun showLoading(context: Context?) = loadingHelper.showDialog(context)

    fun showOffsetPopup(parentView: View, offsetChildView: View) = loadingHelper.applyTopInset(parentView, offsetChildView)


    fun hideLoading() = loadingHelper.dismissDialog()

    companion object {
        // Builds the bundle that onViewCreated reads, so the "phone" and "verifyType" keys must
        // match there; the referer is stored through setPrePageReferer.
        fun newInstance(pageReferer: String, phone: String, verifyType: String): VerifyCodeFragment {
            val bundle = Bundle()
            bundle.putString("verifyType", verifyType)
            setPrePageReferer(bundle, pageReferer)
            bundle.putString("phone", phone)
            val fragment = VerifyCodeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
