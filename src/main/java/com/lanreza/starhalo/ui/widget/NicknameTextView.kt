/*
 * Shows a nickname followed by a row of medals, drawn as the right compound drawable, and turns a
 * press on a medal into that medal's link action. setNickname decides whether medals are shown and
 * installs the group drawable. The touch listener maps press coordinates onto that drawable.
 */
package com.lanreza.starhalo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.ixnobex.feature.base.host.entity.UserRoleEntity
import com.lanreza.starhalo.R

class NicknameTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var isShowMedal = false
    /**
     * Medal size is read from textSize in pixels on first use, so later text size changes do not
     * resize the medals.
     */
    private val medalGroupDrawable by lazy { MedalGroupDrawable(context, textSize.toInt(), 0) }

    init {
        setOnTouchListener { v, event ->
            if (!isShowMedal) return@setOnTouchListener false
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Translate the touch point into the medal drawable's coordinate space
                val x = (event.x - (width - paddingRight - medalGroupDrawable.bounds.width())).toInt()
                // The drawable is centred vertically between the compound paddings, and
                // subtracting that top offset gives y inside it. Only an ACTION_DOWN that lands on
                // the medals is consumed.
                val y = (event.y - (compoundPaddingTop + (height - compoundPaddingTop - compoundPaddingBottom - medalGroupDrawable.bounds.height()) / 2)).toInt()
                if (medalGroupDrawable.bounds.contains(x, y)) {
                    medalGroupDrawable.handleClick(x, y)
                    return@setOnTouchListener true
                }
                return@setOnTouchListener false
            }
            return@setOnTouchListener false
        }
        compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.dp_2)
    }

    fun setNickname(nickname: String?, roles: List<UserRoleEntity>?) {
        isShowMedal = !(roles.isNullOrEmpty())
        val right = if (isShowMedal) {
            medalGroupDrawable.apply {
                setRoles(roles)
                callback = this@NicknameTextView
            }
        } else {
            null
        }
        // setCompoundDrawables uses the drawable's current bounds, which setRoles has just set.
        // The other three sides are kept as they were.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3])
        setText(nickname)
    }
}
