/*
 * Shows a full-width bottom dialog where the user picks one of five reasons to report a chat. The
 * chat id comes from the arguments under chatIdKey, and Done stays disabled until a reason is
 * checked. On Done, the checked button becomes a numeric code and a label, which go with the chat
 * id to MessagePresenter.instance.reportChat before the dialog closes; the close icon only
 * dismisses.
 */
package com.ixnobex.feature.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.FragmentManager
import com.ixnobex.feature.privatemessage.MessagePresenter
import com.ixnobex.feature.privatemessage.R

class ReportUserDialog : AppCompatDialogFragment(), View.OnClickListener {

    /**
     * Null when there are no arguments or no value under chatIdKey; onClick then skips the report
     * but still dismisses.
     */
    private var chatId: String? = ""
    private val tag = "WhoCanSendDialog"

    companion  object {
        /**
         * Bundle key under which the caller must store the chat id before showing the dialog.
         */
        val chatIdKey = "ChatId";

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because the style has to be in place before the dialog window is created.
        setStyle(STYLE_NORMAL, R.style.BottomDialog)
        chatId = arguments?.getString(chatIdKey)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_report_user, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is created, so sizing happens here: full display
        // width, height of the content, white background, gravity bottom.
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
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val tvDone = view.findViewById<TextView>(R.id.tvDone)
            tvDone.isEnabled = true

        }
        val tvDone = view.findViewById<TextView>(R.id.tvDone)
        tvDone.setOnClickListener(this)
        // Disabled at first so a report cannot go out with no reason, which would give code 0 and
        // an empty label; any check in the listener above enables it.
        tvDone.isEnabled = false

        val close = view.findViewById<ImageView>(R.id.close)
        close.setOnClickListener(this)


    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvDone -> {
                val cId = chatId
                // Null and empty ids both skip the report; the let only narrows the type to a
                // non-null String.
                if (!TextUtils.isEmpty(cId)) {
                    cId?.let {
                        MessagePresenter.instance.reportChat(
                            it,
                            getReportType(),
                            getSelectedReason()
                        )

                    }
                }

                dismiss()
            }
            R.id.close -> {
                dismiss()
            }
        }
    }


    /**
     * Maps the checked button to its position, rb1 to 1 through rb5 to 5, so rb3 gives 3, and 0
     * when nothing is checked; requireView throws once the view is gone.
     */
    private fun getReportType(): Int {
        val view = requireView()
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        val checkedId = radioGroup.checkedRadioButtonId
        when (checkedId) {
            R.id.rb1 -> {
                return 1
            }
            R.id.rb2 -> {
                return 2
            }
            R.id.rb3 -> {
                return 3
            }
            R.id.rb4 -> {
                return 4
            }
            R.id.rb5 -> {
                return 5
            }
        }
        return 0
    }

    /**
     * Returns the label shown on the checked button, or an empty string when none is checked, so
     * it stays paired with the code from getReportType.
     */
    private fun getSelectedReason(): String {
        val view = requireView()
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        val checkedId = radioGroup.checkedRadioButtonId
        return when (checkedId) {
            R.id.rb1 -> {
                val textRb1 = view.findViewById<AppCompatRadioButton>(R.id.rb1)
                textRb1.text.toString()
            }
            R.id.rb2 -> {
                val textRb2 = view.findViewById<AppCompatRadioButton>(R.id.rb2)
                textRb2.text.toString()
            }
            R.id.rb3 -> {
                val textRb3 = view.findViewById<AppCompatRadioButton>(R.id.rb3)
                textRb3.text.toString()
            }
            R.id.rb4 -> {
                val textRb4 = view.findViewById<AppCompatRadioButton>(R.id.rb4)
                textRb4.text.toString()
            }
            R.id.rb5 -> {
                val textRb5 = view.findViewById<AppCompatRadioButton>(R.id.rb5)
                textRb5.text.toString()
            }
            else -> {
                ""
            }
        }
    }


    /**
     * Adds the dialog under the tag in one transaction; commit schedules it, so it appears when
     * the transaction runs.
     */
    override fun show(fragmentManager: FragmentManager, tag: String?) {
        fragmentManager.beginTransaction().apply {
            add(this@ReportUserDialog, tag)
            commit()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
