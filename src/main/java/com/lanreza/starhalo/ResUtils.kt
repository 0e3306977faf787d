/*
 * Extension helpers that choose between platform APIs by SDK level and let fragments convert dp,
 * show or hide the hosting activity's loading dialog, and push a view below the status bar. The
 * fragment helpers go through the fragment's current activity, and fall back or do nothing when it
 * is absent or of another type.
 */
package com.lanreza.starhalo

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.lanreza.starhalo.utils.ScreenUtil
import com.lanreza.starhalo.ui.base.BaseActivity

fun Resources.getColorCompat(id: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getColor(id, null)
        } else {
            this.getColor(id)
        }

fun Resources.getDrawableCompat(id: Int): Drawable =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getDrawable(id, null)
        } else {
            this.getDrawable(id)
        }

fun View.setBackgroundCompat(drawable: Drawable) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        this.background = drawable
    } else {
        this.setBackgroundDrawable(drawable)
    }
}

/**
 * dp转为px
 */
fun Fragment.dp2px(dp: Float): Int {
    // Without an activity the density is not available, so dp is simply doubled: 8f gives 16.
    val activity = this.activity ?: return dp.times(2).toInt()
    return ScreenUtil.dpToPx(activity, dp)
}

fun Fragment.showLoading() {
    (this.activity as? BaseActivity)?.showLoadingDialog()
}
fun Fragment.hideLoading() {
    (this.activity as? BaseActivity)?.hideLoadingDialog()
}

/**
 * 设置view的top偏移值
 */
fun Fragment.setStatusBarOffset(parentView: View, offsetChildView: View) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
    // On each inset dispatch the top inset becomes the child's top margin, so a 24px inset gives
    // topMargin 24; params that are not margin params are left as they are.
    ViewCompat.setOnApplyWindowInsetsListener(parentView) { v, insets ->
        if (insets != null) {
            val lp = offsetChildView.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.topMargin = insets.systemWindowInsetTop
            }
            offsetChildView.requestLayout()
        }
        insets
    }
    // These flags let the content extend under the status bar, which is why the child needs the
    // inset margin.
    parentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}
