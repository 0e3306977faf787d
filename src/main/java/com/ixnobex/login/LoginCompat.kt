/*
 * Collects static helpers for the login feature. The API-level branches call the newer Resources,
 * View and TextView methods on newer devices and the older overloads otherwise. The file also
 * rewrites avatar URLs and opens a publish fragment through the FragmentNavigator taken from
 * ServiceLocator.
 */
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

object LoginCompat {
@JvmStatic var enabled = true

@JvmStatic fun getColorCompat(res: Resources, id : Int): Int {
    // On M and later the two-argument overload is called with a null theme; older devices use the
    // single-argument call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return res.getColor(id, null)
    } else {
        return res.getColor(id)
    }
}

@JvmStatic fun getDrawableCompat(res: Resources, id: Int): Drawable {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        return res.getDrawable(id, null)
    } else {
        return res.getDrawable(id)
    }
}

@JvmStatic fun setBackgroundCompat(view: View, drawable: Drawable) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        view.background = drawable
    } else {
        view.setBackgroundDrawable(drawable)
    }
}

@JvmStatic fun setTextAppearanceCompat(view: TextView, context: Context, id: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        view.setTextAppearance(id)
    } else {
        view.setTextAppearance(context, id)
    }
}

@JvmStatic fun getMidAvatar(info: UserBasicInfo):String {
    val url = info.avatarUrl
    // Null or empty URLs give "", otherwise each "style/s" becomes "style/d", so "a/style/s/1.png"
    // gives "a/style/d/1.png".
    return if (url.isNullOrEmpty()) "" else url.replace("style/s", "style/d")
}

@JvmStatic fun openPublishPage(context: Context, fragment: Fragment, fromWhere: String?) {
    // Delegates with animated set to true, so this entry point always animates the transition.
    openPublishPageWithFlag(context, fragment, fromWhere, true)
}

@JvmStatic fun openPublishPageWithFlag(context: Context, fragment: Fragment, fromWhere: String?, animated: Boolean) {
    // The navigator is looked up on every call rather than held in a field.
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
}
