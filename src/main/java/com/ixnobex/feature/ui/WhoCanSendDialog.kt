/*
 * Shows a full-width bottom dialog where the user picks one of three options for the "msg_allow"
 * user setting and saves it. The current value arrives in the arguments under "msg_allow", is
 * pre-checked in the radio group and kept in allowType, which the radio listener then updates.
 * Done sends allowType through UserActionRequest and dismisses at once; the response callback only
 * logs and toasts failures. The class also serves as a ChatDialogView, so the factory can hand it
 * out under that interface.
 */
package com.ixnobex.feature.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.core.request.user.UserActionRequest
import com.ixnobex.feature.ui.chatlist.ChatDialogView
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.util.ToastUtils

class WhoCanSendDialog : AppCompatDialogFragment(), View.OnClickListener, ChatDialogView {

    private val tag = "WhoCanSendDialog"
    /**
     * Holds the option being chosen, 1 to 3; starts at 1, is replaced by the argument, then by
     * each radio change, and is what Done sends.
     */
    private var allowType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialog)
        // arguments!! needs arguments to be set, as the factory does; a missing key falls back to
        // 1.
        allowType = arguments!!.getInt("msg_allow", 1)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_who_can_send, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            val metrics = DisplayMetrics()
            this.activity!!.windowManager.defaultDisplay.getMetrics(metrics)
            dialog.window!!.setLayout(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            dialog.window!!.setGravity(Gravity.BOTTOM)
            isCancelable = true
        }
    }

    private fun setupViews(view: View) {
        // Pre-select the option matching the current setting
        if (allowType > 0) {
            // The buttons are checked before the listener is attached below, so this does not fire
            // it; allowType already holds the value.
            when (allowType) {
                1 -> {
                    val rb1 = view.findViewById<AppCompatRadioButton>(R.id.rb1)
                    rb1.isChecked = true
                }
                2 -> {
                    val rb2 = view.findViewById<AppCompatRadioButton>(R.id.rb2)
                    rb2.isChecked = true
                }
                3 -> {
                    val rb3 = view.findViewById<AppCompatRadioButton>(R.id.rb3)
                    rb3.isChecked = true
                }
            }
            view.findViewById<TextView>(R.id.tvDone).isEnabled = true
        }
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb1 -> {
                    allowType = 1
                }
                R.id.rb2 -> {
                    allowType = 2
                }
                R.id.rb3 -> {
                    allowType = 3
                }
            }
            val tvDone = view.findViewById<TextView>(R.id.tvDone)
            tvDone.isEnabled = true

        }
        val tvDone = view.findViewById<TextView>(R.id.tvDone)
        tvDone.setOnClickListener(this)
        // Recomputed after pre-selection, so an allowType outside 1 to 3 leaves nothing checked
        // and Done disabled despite the earlier enable.
        tvDone.isEnabled = radioGroup.checkedRadioButtonId != View.NO_ID

        val close = view.findViewById<ImageView>(R.id.close)
        close.setOnClickListener(this)


    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvDone -> {
                // execute starts the request and dismiss follows at once, so the callback may run
                // after the dialog is gone.
                UserActionRequest.send("msg_allow", allowType,
                    object :
                        NetworkRequest2.ResponseCallback<BaseRequestEntity<Any>> {
                        override fun onSuccess(
                            result: BaseRequestEntity<Any>,
                            extra: Any?,
                            isCache: Boolean
                        ) {
                            // A response can arrive here yet report failure; then its message is
                            // logged and toasted, and a successful result needs no further action.
                            if (!result.isSuccess) {
                                Log.d(getLogTag(), result.msg)
                                ToastUtils.showShort(context, result.msg)
                                return
                            }
                        }

                        override fun onError(e: Exception, extra: Any?) {
                            Log.d(getLogTag(), e.message)
                            // Request errors show a fixed message, as there is no server message
                            // to show.
                            ToastUtils.showShort(context, "set failed")
                        }
                    }).execute()
                dismiss()
            }
            R.id.close -> {
                dismiss()
            }
        }
    }

    fun getLogTag(): String {
        return tag
    }

    /**
     * Satisfies ChatDialogView by handing back this dialog as its Fragment.
     */
    override fun getFragment(): Fragment {
        return this
    }

    /**
     * Adds the dialog under the tag in one transaction; commit schedules it rather than running it
     * now.
     */
    override fun show(fragmentManager: FragmentManager, tag: String?) {
        fragmentManager.beginTransaction().apply {
            add(this@WhoCanSendDialog, tag)
            commit()
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
