package com.ixnobex.login.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.login.LoginCompat
import com.ixnobex.login.R
import com.ixnobex.login.entity.LoginType
import com.ixnobex.login.logic.AccountPresenter
import com.ixnobex.login.logic.LoginUtils
import com.ixnobex.login.logic.ResultCallback

/**
 * 绑定手机号页面，提供手机号输入界面，调出验证码界面
 *
 */
class BindPhoneFragment : PageTrackFragment(), View.OnClickListener {
    /**
     * 手机号输入展示区域控制器
     */
    private lateinit var phoneEditViewPresenter: PhoneInputController

    /**
     * 进度对话框管理者
     */
    private val loadingHelper: LoadingDialogHolder = LoadingDialogHolder()

    companion object Factory {

        // Both values go into the arguments bundle, so they survive fragment re-creation. canSkip
        // only controls whether the skip link is visible.
        fun newInstance(canSkip: Boolean, referer: String): BindPhoneFragment {
            val args = Bundle().apply {
                setPrePageReferer(this, referer)
                putBoolean("canSkip", canSkip)
            }
            return BindPhoneFragment().apply {
                arguments = args
            }
        }

        // Default entry point, with the skip link shown.
        fun newInstance(referer: String): BindPhoneFragment {
            return newInstance(
                true, referer
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_bind_phone, container, false)
    }

    override fun getReferrerSuffix(): String {
        return "nlgbp"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipping here, and the avatar page, post this event. This page answers by going back, so
        // it leaves once the flow reports completion.
        LiveEventBus.get().with("login_finish_event_key", LoginUtils::class.java)
            .observe(viewLifecycleOwner, Observer<LoginUtils> {
                activity?.onBackPressed()
            })
        val cvInputContent = view.findViewById<CardView>(R.id.cvInput)
        val btnNext = view.findViewById<Button>(R.id.btnNext)
        val tvPhoneErrorTips: TextView = view.findViewById(R.id.tvPhoneErrorTips)
        this.phoneEditViewPresenter = PhoneInputController(
            cvInputContent,
            btnNext, tvPhoneErrorTips
        )
        btnNext.setOnClickListener(this)
        val skipView = view.findViewById<TextView>(R.id.tvSkip)
        skipView.setOnClickListener(this)
        applyTopInset(view, skipView)
        // If the flag or the arguments are missing, the link is hidden. INVISIBLE rather than GONE
        // keeps its space in the layout.
        skipView.visibility =
            if (arguments?.getBoolean("canSkip") == true) View.VISIBLE else View.INVISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnNext -> {
                // The dialog stays up across both requests. preBindAccount success does not
                // dismiss it; only the callbacks in startBindFlow do.
                showLoading(activity)
                // Read once, so the pre-bind check, the SMS request and the code page all use the
                // same number even if the input changes meanwhile.
                val phone = phoneEditViewPresenter.fullPhone
                AccountPresenter.getInstance().preBindAccount(
                    LoginType.PHONE.identityType,
                    phone,
                    referer,
                    object : ResultCallback<Void?> {

                        override fun onSuccess(code: Int?, data: Void?) {
                            // Callbacks can arrive after the page is gone. Returning early avoids
                            // touching the dialog or views then.
                            if (isDestroyed2()) return
                            startBindFlow(phone)

                        }

                        override fun onError(code: Int?, message: String?) {
                            if (isDestroyed2()) return
                            dismissLoading()
                            // A null or empty message gets a generic toast. Otherwise the server
                            // text is shown under the phone input.
                            if (message.isNullOrEmpty()) {
                                // message 为空，弹Toast
                                ToastUtils.showLongAsync(R.string.load_failed)
                            } else {
                                phoneEditViewPresenter.showError(message)
                            }
                        }
                    })
            }
            // Skipping posts the finish event, which this page's own observer turns into a back
            // press.
            R.id.tvSkip -> {

                // 通知登录绑定关系完成
                LiveEventBus.get().with("login_finish_event_key").value =
                    LoginUtils()
                // Falls back to "unknown" when there is no account store or no login type.
                val identity =
                    AccountPresenter.getInstance().accountStore?.getLoginType()?.identityType
                        ?: "unknown"
                EventLogger.event("verify_account_skip")
                    .addParam("item_type", identity)
                    .addParam("referer", referer)
                    .send()
            }
            else -> {
            }
        }
    }

    private fun startBindFlow(phone: String) {
        // 发送短信验证码
        AccountPresenter.getInstance().sendPhoneCode(phone, object : ResultCallback<Void> {
            override fun onSuccess(code: Int?, data: Void?) {
                if (isDestroyed2()) return
                dismissLoading()
                val verifyCodeFragment = VerifyCodeFragment.newInstance(referer, phone, "bind")
                activity?.let {
                    // If the activity is already gone, the code page is not opened, though the
                    // dialog has already been dismissed.
                    LoginCompat.openPublishPage(it, verifyCodeFragment, prePageReferer)
                }
            }

            override fun onError(code: Int?, message: String?) {
                if (isDestroyed2()) return
                dismissLoading()
                if (message.isNullOrEmpty()) {
                    // message 为空，弹Toast
                    ToastUtils.showLongAsync(R.string.load_failed)
                } else {
                    phoneEditViewPresenter.showError(message)
                }
            }
        }, referer)
    }

    fun showLoading(context: Context?) {
        loadingHelper.showDialog(context)
    }

    fun dismissLoading() {
        loadingHelper.dismissDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun applyTopInset(parentView: View, offsetChildView: View) {
        loadingHelper.applyTopInset(parentView, offsetChildView)
    }
}
