/*
 * Draws a horizontal row of medal images, one per role, and routes a tap on a medal to that role's
 * link. setRoles rebuilds the MedalImageDrawable children, places them and sizes the group to fit.
 * Drawing, alpha and color filter are passed to every child. Each child sends its redraw and
 * scheduling requests to this group, which passes them to its own callback with itself as the
 * drawable, so the host only ever sees the group.
 */
package com.lanreza.starhalo.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.ixnobex.feature.base.host.entity.UserRoleEntity
import com.lanreza.starhalo.helper.WebUrlHelper

class MedalGroupDrawable(private val context: Context, private val drawableHeight: Int, private val gapWidth: Int) : Drawable(),
    Drawable.Callback {
    private val medalChildren = mutableListOf<MedalImageDrawable>()
    private var roles: List<UserRoleEntity>? = null
    /**
     * Before the old children are dropped, their Glide loads are cleared. Each child is a
     * drawableHeight square placed gapWidth after the previous one. With height 40, gap 4 and
     * three roles, the lefts are 0, 44 and 88, and the group bounds end at 128. Null or empty
     * input leaves zero bounds and no children.
     */
    fun setRoles(list: List<UserRoleEntity>?) {
        roles = list
        medalChildren.forEach { it.clearImage() }
        medalChildren.clear()

        if (list.isNullOrEmpty()) {
            super.setBounds(0, 0, 0, 0)
            return
        }
        var left = 0
        list.forEach {
            medalChildren.add(MedalImageDrawable(context).apply {
                setBounds(left, 0, left + drawableHeight, drawableHeight)
                loadImage(it.image_url)
                callback = this@MedalGroupDrawable
            })
            left += drawableHeight + gapWidth
        }
        super.setBounds(0, 0, medalChildren.last().bounds.right, drawableHeight)
    }

    override fun draw(canvas: Canvas) {
        medalChildren.forEach { it.draw(canvas) }
    }

    override fun setAlpha(alpha: Int) {
        medalChildren.forEach { it.alpha = alpha }
    }

    override fun getOpacity(): Int {
        // Reports the first child's opacity, or TRANSLUCENT while there are no children.
        return medalChildren.getOrNull(0)?.opacity ?: PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        medalChildren.forEach { it.colorFilter = colorFilter }
    }

    override fun getIntrinsicWidth(): Int {
        return medalChildren.lastOrNull()?.bounds?.right ?: 0
    }

    override fun getIntrinsicHeight(): Int {
        return if (medalChildren.isEmpty()) 0 else drawableHeight
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
    }

    override fun setBounds(bounds: Rect) {
        super.setBounds(bounds)
    }

    /**
     * Takes the first child whose bounds contain the point, in the group's own coordinates, and
     * opens the role at the same index. Children are built in the order of the roles list, so the
     * indices match.
     */
    fun handleClick(x: Int, y: Int) {
        medalChildren.forEachIndexed { index, it ->
            if (it.bounds.contains(x, y)) {
                roles?.getOrNull(index)?.apply {
                    WebUrlHelper.openInAppPage(context, link, "")
                }
                return
            }
        }
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        callback?.unscheduleDrawable(this, what)
    }

    override fun invalidateDrawable(who: Drawable) {
        callback?.invalidateDrawable(this)
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        callback?.scheduleDrawable(this, what, `when`)
    }

}
