/*
 * Full-screen dialog that shows a native ad when the user is about to leave the app. A caller
 * builds it with newInstance, which stores the exit listener, and may chain setNativeAd before
 * showing it. onCreateView inflates the layout and caches its views. onStart then makes the window
 * transparent and full-screen and binds the ad. The close icon only dismisses the dialog, while
 * the exit button hands control to the listener.
 */
package com.lanreza.starhalo.ui.home

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.ixnobex.feature.ad.mediator.publish.NativeAdView
import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo
import com.lanreza.starhalo.R
import com.ixnobex.library.base.BaseContext
import com.lanreza.starhalo.feedad.AdLoaderHelper
import com.lanreza.starhalo.utils.ScreenUtil

class ExitAppAdDialog : DialogFragment(), View.OnClickListener {

    private var adView: NativeAdView? = null
    private var choicesContainer: View? = null
    private var headlineView: TextView? = null
    private var headLayout: ConstraintLayout? = null

    private var exitListener: ExitClickListener? = null
    private var nativeAd: NativeAdInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_exit_app_ad, container)
        // Back presses and outside touches do not dismiss the dialog, so it closes through the
        // close icon or through whatever the exit listener does.
        isCancelable = false
        bindViews(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        // A fully transparent background and MATCH_PARENT size let the inflated layout cover the
        // whole screen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // This runs on every onStart, so the ad is bound again and the show is reported again each
        // time the dialog becomes visible.
        showAd()
    }

    private fun bindViews(view: View) {
        adView = view.findViewById(R.id.nv_ad_view)
        choicesContainer = view.findViewById(R.id.ad_choices_container)
        headlineView = view.findViewById(R.id.ad_headline)
        headLayout = view.findViewById(R.id.cl_head)

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_exit_btn).setOnClickListener(this)
    }

    fun setExitListener(mOnClickListener: ExitClickListener) {
        this.exitListener = mOnClickListener
    }

    fun setNativeAd(nativeAd: NativeAdInfo): ExitAppAdDialog {
        this.nativeAd = nativeAd
        return this
    }

    private fun showAd() {
        choicesContainer?.visibility = View.GONE
        // 276 dp is converted to pixels for the current screen density before it caps the headline
        // width.
        headlineView?.maxWidth = ScreenUtil.dpToPx(context, 276f)
        nativeAd?.bindView(context, adView)

        FeedReporter().reportAdFeedsShow(
            AdLoaderHelper.getInstance(BaseContext.getAppContext()).isNewUser(),
            "suc", 4,
            "", ""
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_exit_btn -> {
                // The dialog does not dismiss itself here, so the listener decides what happens on
                // exit.
                exitListener?.onExitClick()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(onClickListener: ExitClickListener): ExitAppAdDialog {
            val dialog = ExitAppAdDialog()
            dialog.setExitListener(onClickListener)
            return dialog
        }
    }

    interface ExitClickListener {
        fun onExitClick()
    }
}
