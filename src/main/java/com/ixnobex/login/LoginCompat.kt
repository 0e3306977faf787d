@file:JvmName("LoginCompat")

package com.ixnobex.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixnobex.feature.base.host.FragmentNavigator
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.ServiceLocator

var enabled = true

fun Resources.getColorCompat(id : Int): Int {
    // From M on, getColor(int) is deprecated. The themed overload is called with a null theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return getColor(id, null)
    } else {
        return getColor(id)
    }
}

fun Resources.getDrawableCompat(id: Int): Drawable {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        return getDrawable(id, null)
    } else {
        return getDrawable(id)
    }
}

fun View.setBackgroundCompat(drawable: Drawable) {
    // API 16 (JELLY_BEAN) added the background setter. Older versions only have
    // setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= 16) {
        background = drawable
    } else {
        setBackgroundDrawable(drawable)
    }
}

fun TextView.setTextAppearanceCompat(context: Context, id: Int) {
    // From M on, setTextAppearance no longer needs a context. The context overload is kept for
    // older versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(id)
    } else {
        setTextAppearance(context, id)
    }
}

fun UserBasicInfo.getMidAvatar():String {
    val url = avatarUrl
    // Every "style/s" in the URL becomes "style/d", so "a/style/s/1.jpg" becomes
    // "a/style/d/1.jpg". A null or empty avatar gives "".
    return if (url.isNullOrEmpty()) "" else url.replace("style/s", "style/d")
}

fun openPublishPage(context: Context, fragment: Fragment, fromWhere: String?) {
    // Navigation is animated by default.
    openPublishPageWithFlag(context, fragment, fromWhere, true)
}

fun openPublishPageWithFlag(context: Context, fragment: Fragment, fromWhere: String?, animated: Boolean) {
    val navigator = ServiceLocator.get(FragmentNavigator::class.java)
    val options = FragmentNavigator.Options2() //导航设置
    options.allowStateLoss = true
    options.animated = animated
    if (context !is Activity) {
        // 非 Activity 上下文需要 NEW_TASK 标志
        options.exitAnim = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    navigator.open(context, fragment, fromWhere, options)
}
