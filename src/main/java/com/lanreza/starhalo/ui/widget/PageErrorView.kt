/*
 * Error state view built on StateView. It supplies the layout, the retry view id and the text view
 * id. After inflation it gives the retry view a RoundSelectorDrawable background built from the
 * two base gradient colors, a 1.5 dp value and one more color.
 */
package com.lanreza.starhalo.ui.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.ixnobex.feature.base.publish.ui.StateView
import com.ixnobex.library.base.widget.RoundSelectorDrawable
import com.lanreza.starhalo.R
import com.lanreza.starhalo.utils.ScreenUtil

class PageErrorView(private val context: Context) : StateView(context) {
    override fun getLayoutId(): Int {
        return R.layout.view_page_error
    }

    override fun getClickViewId(): Int {
        return R.id.tvRetry
    }

    override fun getTextViewId(): Int {
        return R.id.textView
    }

    override fun onViewInflated(view: View?) {
        super.onViewInflated(view)
        view?.findViewById<TextView>(getClickViewId())?.background = RoundSelectorDrawable(
            context.resources.getColor(R.color.base_gradient_start_color),
            context.resources.getColor(R.color.base_gradient_end_color), ScreenUtil.dpToPx(context, 1.5f),
            Color.parseColor("#20FF9B00")
        )
    }


}
