/*
 * Holder for an attachment type the feed cannot render: it inflates view_post_not_support_attach
 * and, from init, wires the update view so that a tap calls ClickStat.click with the referer from
 * statKeyProvider.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lanreza.starhalo.R
import com.lanreza.starhalo.ui.home.ClickStat
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.home.nearby.post.PostActionListener
import com.lanreza.starhalo.utils.AppUtils

class NotSupportAttachView(
    context: Context, parentView: ViewGroup,
    statKeyProvider: StatKeyProvider,
    postCallbacks: PostActionListener?
) : BaseAttachViewHolder(context, parentView, statKeyProvider, postCallbacks) {
    override fun getLayoutResId(): Int = R.layout.view_post_not_support_attach

    init {
        bindView(rootView)
    }

    fun bindView(v: View) {
        // findViewById is not null-checked, so the layout must contain R.id.update or construction
        // fails.
        v.findViewById<View>(R.id.update).setOnClickListener { view->
            ClickStat.click(AppUtils.findActivity(view), statKeyProvider.getReferer())
        }
    }
}
