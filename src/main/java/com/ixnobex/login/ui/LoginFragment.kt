/*
 * Shows a login page offering guest, phone, Facebook and Google sign-in, with its variant picked
 * by the arguments bundle that the companion factories build. onViewCreated reads those arguments,
 * binds the Facebook and Google presenters to hidden SDK buttons, then setupViews wires every
 * click to this fragment and switches views on or off by mode. Clicks either forward to the hidden
 * SDK buttons or call AccountPresenter. Results come back through the LoginCallback objects from
 * createLoginCallback, which clear the loading dialog and route to success, link-account,
 * edit-profile or bind-phone pages. loginListener is handed on to the follow-up phone and
 * verify-code pages, and onDestroyView reports a failure to it when no account ended up logged in.
 */
package com.ixnobex.login.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer

import com.facebook.login.widget.LoginButton
import com.google.android.gms.common.SignInButton
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.login.LoginCompat
import com.ixnobex.login.R
import com.ixnobex.login.entity.LoginEntity
import com.ixnobex.login.entity.LoginType
import com.ixnobex.login.entity.PreLoginEntity
import com.ixnobex.login.logic.AccountPresenter
import com.ixnobex.login.logic.LoginCallback
import com.ixnobex.login.logic.LoginPresenter
import com.ixnobex.login.logic.FacebookPresenter
import com.ixnobex.login.logic.GooglePresenter
import com.ixnobex.login.logic.LoginUtils
import com.ixnobex.login.logic.ResultCallback

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Serves as the click listener for every button in the layout; onClick tells them apart by view
 * id.
 */
class LoginFragment : PageTrackFragment(), View.OnClickListener {

    /**
     * Built in setupViews from the input card, next button and error label; the phone branch of
     * btnNext reads fullPhone from it and shows server errors through it.
     */
    private lateinit var phoneEditViewPresenter: PhoneInputController
    /**
     * Both presenters are created and bound in initArguments, and onActivityResult forwards every
     * result to both of them.
     */
    private lateinit var facebookPresent: LoginPresenter
    private lateinit var googlePresent: LoginPresenter
    /**
     * Stays null for newPhoneInstance, so setupViews skips the whole guest and provider visibility
     * block in that mode.
     */
    private var preLoginEntity: PreLoginEntity? = null
    private var justPhoneLogin: Boolean = false
    private var isMeLogin: Boolean = false
    private var showTitle: Boolean = false
    /**
     * Caller-supplied listener; the same object is passed to the phone-only page and the
     * verify-code page, and it is cleared after the failure check in onDestroyView.
     */
    private var loginListener: UserService.LoginCallback? = null
    private val loadingHelper = LoadingDialogHolder()
    val TAG = "LoginFragment"

    companion object {

        /**
         * Same as the three-argument factory with showTitle false.
         */
        fun newInstance(preLoginEntity: PreLoginEntity, referer: String?): LoginFragment {
            return newInstance(preLoginEntity, false, referer)
        }

        fun newInstance(
            preLoginEntity: PreLoginEntity,
            showTitle: Boolean,
            referer: String?
        ): LoginFragment {
            val argument = Bundle()
            // The referer goes into the same bundle through setPrePageReferer before the login
            // keys are added.
            setPrePageReferer(argument, referer)
            argument.putParcelable("preLoginEntity", preLoginEntity)
            argument.putBoolean("showTitle", showTitle)
            val fragment = LoginFragment()
            fragment.arguments = argument
            return fragment
        }

        /**
         * Phone-only mode: no preLoginEntity is stored, so only justPhoneLogin drives the layout
         * and click logging is suppressed.
         */
        fun newPhoneInstance(referer: String?): LoginFragment {
            val argument = Bundle()
            setPrePageReferer(argument, referer)
            argument.putBoolean("justPhoneLogin", true)
            val fragment = LoginFragment()
            fragment.arguments = argument
            return fragment
        }

        /**
         * Builds an entity with no guest info and all three provider types, so the guest block
         * stays hidden while the Facebook and Google buttons are shown.
         */
        fun newMeInstance(referer: String?): LoginFragment {
            val entity = PreLoginEntity(
                null,
                mutableListOf(
                    LoginType.FACEBOOK.identityType,
                    LoginType.GOOGLE.identityType,
                    LoginType.PHONE.identityType
                ),
                null
            )

            // newInstance always sets arguments, so the run block always adds isMeLogin; that flag
            // hides the close button and keeps the finish event from popping this page.
            return newInstance(entity, referer).apply {
                arguments?.run {
                    putBoolean("isMeLogin", true)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initArguments()
        setupViews()
        // When a login finishes anywhere, this page backs out unless it is the isMeLogin variant;
        // observing with viewLifecycleOwner ends the subscription with the view.
        LiveEventBus.get().with("login_finish_event_key", LoginUtils::class.java)
            .observe(viewLifecycleOwner, Observer {
                if (isMeLogin) {
                    return@Observer
                }
                activity?.onBackPressed()
            })
        showLoadingAt(view, requireView().findViewById<ImageView>(R.id.ivClose))
    }

    /**
     * Must run after the view exists, since the bindings below look up the hidden SDK buttons with
     * requireView; missing arguments leave every flag false.
     */
    private fun initArguments() {
        preLoginEntity = arguments?.getParcelable("preLoginEntity")
        justPhoneLogin = arguments?.getBoolean("justPhoneLogin", false) ?: false
        isMeLogin = arguments?.getBoolean("isMeLogin", false) ?: false
        showTitle = arguments?.getBoolean("showTitle", false) ?: false

        facebookPresent = FacebookPresenter()
        googlePresent = GooglePresenter()
        // Each presenter gets its own callback tagged with its login type, which only shows up in
        // the failure log.
        facebookPresent.bind(
            requireView().findViewById<LoginButton>(R.id.realFacebookBtn),
            this,
            createLoginCallback(LoginType.FACEBOOK)
        )

        googlePresent.bind(
            requireView().findViewById<SignInButton>(R.id.realGoogleBtn),
            this,
            createLoginCallback(LoginType.GOOGLE)
        )

    }

    /**
     * Every branch returns early when isDestroyed2() is true, so no UI or navigation work runs on
     * a dead page; otherwise it hides the loading dialog first.
     */
    private fun createLoginCallback(loginType: LoginType): LoginCallback {
        return object : LoginCallback {
            override fun onLoginSuccess(entity: LoginEntity) {
                if (isDestroyed2()) {
                    return
                }
                hideLoading()
                // The listener gets the stored user entity only when the account store has one;
                // the success toast appears whether or not a listener is set.
                loginListener?.run {
                    val userEntity =
                        AccountPresenter.getInstance().accountStore?.getUserEntity()
                    if (userEntity != null) {
                        onSuccess(userEntity)
                    }
                }
                ToastUtils.showLongAsync(R.string.login_successfully)
            }

            /**
             * The server asked to link this login to an existing account, so the link page opens
             * with the given basic info.
             */
            override fun onNeedLinkAccount(info: UserBasicInfo?) {
                if (isDestroyed2()) {
                    return
                }
                hideLoading()
                activity?.run {
                    LoginCompat.openPublishPage(
                        this,
                        LinkAccountFragment.newInstance(info, referer),
                        referer
                    )
                }
            }

            override fun onNeedEditProfile() {
                if (isDestroyed2()) {
                    return
                }
                hideLoading()
                activity?.run {
                    EditFileChooseDialog.launch(this, referer)
                }
            }

            override fun onNeedBindPhone() {
                if (isDestroyed2()) {
                    return
                }
                hideLoading()
                activity?.run {
                    LoginCompat.openPublishPage(
                        this,
                        BindPhoneFragment.newInstance(referer),
                        referer
                    )
                }
            }

            override fun onLoginFailed(code: Int?, message: String?) {
                if (isDestroyed2()) {
                    return
                }
                hideLoading()
                // Falls back to the generic load_failed text when the server sent no message.
                ToastUtils.showShortAsync(message ?: getString(R.string.load_failed))
                Log.e(
                    TAG,
                    "${loginType.identityType} loginToServer failed,code : $code" +
                            "msg : $message"
                )
            }
        }
    }

    /**
     * Order matters: the phone-only hiding and the title come first, and the preLoginEntity block
     * can then override the title, app icon and provider button visibility.
     */
    private fun setupViews() {
        requireView().findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnGoogle)
            .setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnFacebook)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNext)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCode)
            .setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnPhone)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(this)
        phoneEditViewPresenter = PhoneInputController(
            requireView().findViewById(R.id.cvInput),
            requireView().findViewById(R.id.btnNext),
            requireView().findViewById(R.id.tvPhoneErrorTips)
        )

        // Phone-only mode keeps just the phone input, swaps the close button for back, and keeps
        // the close button's space by using INVISIBLE.
        if (justPhoneLogin) {
            requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.btnFacebook).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.btnGoogle).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.btnPhone).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvGoogleLabel).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvFacebookLabel).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvPhoneLabel).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivClose).visibility = View.INVISIBLE
        }
        // This title can be hidden again below when guest info is present.
        if (showTitle || justPhoneLogin) {
            val reloginTitle = getString(R.string.login_to_continue)
            requireView().findViewById<TextView>(R.id.tvContinue).apply {
                text = reloginTitle
            }
            requireView().findViewById<TextView>(R.id.tvContinue).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivAppIcon).visibility = View.GONE
        }
        preLoginEntity?.run {
            val guestInfo = this.guest_info
            // With guest info, the phone input card is replaced by the guest's name and avatar,
            // and the next button becomes the guest login trigger.
            if (guestInfo != null) {
                requireView().findViewById<LinearLayout>(R.id.llGuest).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivAppIcon).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.cvInput).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvUsername).text = guestInfo.nickName
                ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(
                    this@LoginFragment,
                    requireView().findViewById<CircleImageView>(R.id.civAvatar),
                    LoginCompat.getMidAvatar(guestInfo),
                    R.drawable.img_head_gray
                )
                requireView().findViewById<TextView>(R.id.tvGuestTips).text =
                    getString(R.string.login_guest_tips, guestInfo.nickName)
                // Enabled directly because the guest path needs no phone number to be valid.
                requireView().findViewById<Button>(R.id.btnNext).apply {
                    isEnabled = true
                }
                requireView().findViewById<TextView>(R.id.tvContinue).visibility = View.GONE
            }
            // The phone button appears only in guest mode, and its label copies its visibility.
            requireView().findViewById<ImageButton>(R.id.btnPhone).visibility =
                if (this.guest_info != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            requireView().findViewById<TextView>(R.id.tvPhoneLabel).visibility =
                requireView().findViewById<ImageButton>(R.id.btnPhone).visibility

            // Comparing with true treats a null supported list as not supported.
            val isFbEnable = this.login_supported?.contains(LoginType.FACEBOOK.identityType) == true
            requireView().findViewById<ImageButton>(R.id.btnFacebook).
                    visibility = if (isFbEnable) {
                View.VISIBLE
            } else {
                View.GONE
            }
            val isGoogleEnable = this.login_supported?.contains(LoginType.GOOGLE.identityType) == true
            requireView().findViewById<ImageButton>(R.id.btnGoogle).
                    visibility = if (isGoogleEnable) {
                View.VISIBLE
            } else {
                View.GONE
            }

            if (!justPhoneLogin) {
                // With no guest info, Facebook supported and Google not, item_type is
                // "guest=0^phone=1^facebook=1^google=0"; phone is always reported as 1.
                EventLogger.event("login_button_show")
                    .put(
                        "item_type",
                        "guest=${if (this.guest_info != null) 1 else 0}^" +
                                "phone=1^facebook=${if (isFbEnable) 1 else 0}^" +
                                "google=${if (isGoogleEnable) 1 else 0}"
                    )
                    .put("referer", referer)
                    .report()
            }
        }
        if (isMeLogin) {
            requireView().findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
        }
        setupPrivacyPolicy()
    }

    /**
     * Builds the agreement line from the configured URLs. With only a terms URL set the text is
     * "Login means you agree to\nTerms of use"; with neither set only the first line remains.
     */
    private fun setupPrivacyPolicy() {
        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy)
            .setText(null as CharSequence?)

        val builder = SpannableStringBuilder()
        builder.append("Login means you agree to\n")
        val termsOfUrl = AccountPresenter.getInstance().loginConfig.termsOfUseUrl
        if (termsOfUrl.isNotEmpty()) {
            val termsOfUseText = SpannableString("Terms of use")
            termsOfUseText.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                }

                // Re-reads the URL at click time, shows a toast if it is empty, and ignores any
                // exception thrown while starting the viewer.
                override fun onClick(widget: View) {
                    val url = AccountPresenter.getInstance().loginConfig.termsOfUseUrl
                    if (url.isNullOrEmpty()) {
                        ToastUtils.showShortAsync("not config terms of use url")
                        return
                    }
                    try {
                        val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse(AccountPresenter.getInstance().loginConfig.termsOfUseUrl))
                        startActivity(intent)
                    } catch (ignored: Exception) {
                    }

                }
            }, 0, termsOfUseText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(termsOfUseText)
            // The separator goes in only when a privacy link will follow.
            if (AccountPresenter.getInstance().loginConfig.privacyPolicyUrl.isNotEmpty()) {
                builder.append(" & ")
            }
        }

        if (AccountPresenter.getInstance().loginConfig.privacyPolicyUrl.isNotEmpty()) {
            val privacyPolicyText = SpannableString("Privacy Policy")
            privacyPolicyText.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                }

                override fun onClick(widget: View) {
                    val url = AccountPresenter.getInstance().loginConfig.privacyPolicyUrl
                    if (url.isNullOrEmpty()) {
                        ToastUtils.showShortAsync("not config privacy policy url")
                        return
                    }
                    try {
                        val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse(AccountPresenter.getInstance().loginConfig.privacyPolicyUrl))
                        startActivity(intent)
                    } catch (ignored: Exception) {
                    }

                }
            }, 0, privacyPolicyText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(privacyPolicyText)
        }
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).text = builder
        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).movementMethod =
            LinkMovementMethod.getInstance()

    }

    /**
     * Unbinds the Facebook presenter, then notifies the listener at most once: onFailure is called
     * when the account store does not report a login, and the listener is dropped either way.
     */
    override fun onDestroyView() {
        if (requireView().findViewById<LoginButton>(R.id.realFacebookBtn) != null) {
            (facebookPresent as FacebookPresenter).unbind(requireView().findViewById(R.id.realFacebookBtn))
        }
        // Report a failure to the caller if the page closes without a logged-in account
        loginListener?.run {
            val isLogin = AccountPresenter.getInstance().accountStore?.isLoggedIn() == true
            if (!isLogin) {
                onFailure(Exception("login fail"))
            }
            loginListener=null
        }
        super.onDestroyView()
    }


    /**
     * Sign-in results reach this fragment, so both presenters see every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookPresent.onActivityResult(requestCode, resultCode, data)
        googlePresent.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        when {
            v.id == R.id.btnGoogle -> {
                // Only the Google path shows the loading dialog before starting; its callback
                // hides it again.
                showLoading(activity)
                // The visible button forwards the click to the hidden Google sign-in button
                requireView().findViewById<SignInButton>(R.id.realGoogleBtn).
                        getChildAt(0).performClick()
                logClick(LoginType.GOOGLE.identityType)
            }
            v.id == R.id.btnFacebook -> {
                // The visible Facebook button forwards the click to the hidden SDK LoginButton.
                requireView().findViewById<LoginButton>(R.id.realFacebookBtn).performClick()
                logClick(LoginType.FACEBOOK.identityType)
            }
            v.id == R.id.btnPhone -> {
                // Opens a new phone-only LoginFragment carrying the same listener, so the final
                // outcome still reaches the original caller.
                activity?.run {
                    LoginCompat.openPublishPage(
                        this,
                        newPhoneInstance(referer).also { it.setLoginListener(loginListener) },
                        referer
                    )
                }
                logClick(LoginType.PHONE.identityType)
            }
            v.id == R.id.ivBack -> {
                activity?.onBackPressed()
            }
            v.id == R.id.ivClose -> {
                activity?.onBackPressed()
            }
            v.id == R.id.btnNext -> {
                // The click does nothing when the guest layout is absent from the view.
                if (requireView().findViewById<LinearLayout>(R.id.llGuest) == null) {
                    return
                }
                // A visible guest section means the next button logs in as guest with empty
                // credentials; otherwise it requests a phone code.
                if (requireView().findViewById<LinearLayout>(R.id.llGuest).visibility == View.VISIBLE) {
                    showLoading(activity)
                    AccountPresenter.getInstance()
                        .login(
                            LoginType.GUEST.identityType, "", "", null,
                            null,
                            createLoginCallback(LoginType.GUEST)
                        )
                    logClick(LoginType.GUEST.identityType)
                } else {
                    showLoading(activity)
                    // The number is read once and captured, so the verify-code page gets the same
                    // number the code was sent to.
                    val phone = phoneEditViewPresenter.fullPhone
                    AccountPresenter.getInstance()
                        .sendPhoneCode(phone,
                            object : ResultCallback<Void> {
                                // On success, opens the verify-code page for the "login" flow with
                                // the same listener attached.
                                override fun onSuccess(code: Int?, data: Void?) {
                                    if (isDestroyed2()) {
                                        return
                                    }
                                    hideLoading()
                                    val nextFm = VerifyCodeFragment.newInstance(referer, phone, "login")
                                        .also { it.setCallback(loginListener) }
                                    activity?.let {
                                        LoginCompat.openPublishPage(it, nextFm, referer)
                                    }
                                }

                                override fun onError(code: Int?, errorMsg: String?) {
                                    if (isDestroyed2()) {
                                        return
                                    }
                                    hideLoading()
                                    // A server message shows inline under the phone input; an
                                    // empty one falls back to a generic toast.
                                    if (errorMsg.isNullOrEmpty()) {
                                        ToastUtils.showLongAsync(R.string.load_failed)
                                    } else {
                                        phoneEditViewPresenter.showError(errorMsg)
                                    }
                                }
                            }, referer)
                    logClick(LoginType.PHONE.identityType)
                }
            }
        }


    }

    /**
     * Skipped in phone-only mode, matching the suppressed show event in setupViews.
     */
    private fun logClick(srcType: String) {
        if (justPhoneLogin) {
            return
        }
        EventLogger.event("login_button_click")
            .put("item_src", srcType)
            .put("referer", referer)
            .report()
    }


    /**
     * The suffix depends only on whether this is the phone-only variant.
     */
    override fun getReferrerSuffix() = if (justPhoneLogin) {
        "nlgp"
    } else {
        "nmlg"
    }


    /**
     * Store the listener before the page is used, because it is read when follow-up pages open and
     * again in onDestroyView.
     */
    fun setLoginListener(listener: UserService.LoginCallback?) {
        this.loginListener = listener
    }

    fun getLoginListener(): UserService.LoginCallback? {
        return loginListener
    }

    fun showLoading(context: Context?) {
        loadingHelper.showDialog(context)
    }

    /**
     * Delegates to the loading helper with the root view and the close button; onViewCreated calls
     * this once with both.
     */
    fun showLoadingAt(
        parentView: View,
        offsetChildView: View,
    ) {
        loadingHelper.applyTopInset(parentView, offsetChildView)
    }

    fun hideLoading() {
        loadingHelper.dismissDialog()
    }
}
