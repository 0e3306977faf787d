/*
 * Keeps one progress dialog and fixes the top offset of a child view under the status bar. The
 * dialog is built with the first live context passed in and reused afterwards. Showing and
 * dismissing both skip an AppCompatActivity that is already destroyed. The inset helper installs a
 * listener that turns the status bar height into a top margin.
 */
package com.ixnobex.login.ui

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import com.ixnobex.feature.base.publish.ui.dialog.DialogFactory
import com.ixnobex.feature.base.publish.ui.dialog.DialogParams

/**
 * 进度控制抽离对象
 */
class LoadingDialogHolder {
    /**
     * 进度对话框
     */
    private var dialog: Dialog? = null

    /**
     * 等待进度条显示弹框
     */
    fun showDialog(context: Context?) {
        // A null context, or a destroyed AppCompatActivity, shows nothing.
        if (context != null && isContextAlive(context)) {
            if (dialog == null) {
                dialog =
                    DialogFactory().create(context, DialogParams().setCanceledOnTouchOutside(false))
            }
            // Prevents a second show call on a dialog that is already visible.
            if (dialog?.isShowing == true) return
            dialog?.show()
        }
    }

    /**
     * 等待进度条取消弹框显示
     */
    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            // Checks the dialog's own context, because it can differ from the caller's.
            if (isContextAlive(dialog!!.context)) {
                dialog?.dismiss()
            }
        }
    }

    private fun isContextAlive(context: Context?): Boolean {
        if (context == null) return false
        // Only AppCompatActivity has its lifecycle checked, and any other context counts as alive.
        return if (context is AppCompatActivity) {
            context.lifecycle.currentState != Lifecycle.State.DESTROYED
        } else true
    }

    fun applyTopInset(parentView: View, offsetChildView: View) {
        // Does nothing below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        // A root that fits system windows draws under the status bar and gets the offset listener.
        // Otherwise any earlier listener is removed.
        if (ViewCompat.getFitsSystemWindows(parentView)) {
            ViewCompat.setOnApplyWindowInsetsListener(
                parentView,
                InsetsListener(offsetChildView)
            )
            parentView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(parentView, null)
        }
    }

    private class InsetsListener(private val offsetChildView: View) : OnApplyWindowInsetsListener {

        override fun onApplyWindowInsets(
            view: View?, insets: WindowInsetsCompat?
        ): WindowInsetsCompat? {
            if (insets != null) {
                val offsetLayoutParams = offsetChildView.layoutParams
                if (offsetLayoutParams != null && offsetLayoutParams is ViewGroup.MarginLayoutParams) {
                    // For example, a 72px status bar inset gives topMargin 72, which replaces any
                    // margin set in the layout.
                    offsetLayoutParams.topMargin = insets.systemWindowInsetTop
                }
                offsetChildView.requestLayout()
            }
            // The insets are returned unchanged and not consumed.
            return insets
        }
    }

}
