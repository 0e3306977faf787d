/*
 * Wraps SwipeRefreshLayout so that a drag moving farther sideways than up or down is not
 * intercepted and stays with the child views; the down event records the start point and each move
 * is measured against it.
 */
package com.lanreza.starhalo.ui.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * 自定义SwipeRefreshLayout,水平滑动距离大于竖直滑动距离时不拦截触摸事件
 */
class CustomSwipeRefreshLayout : SwipeRefreshLayout {
    /**
     * 上一次触摸时的X和Y
     */
    private var lastX = 0f

    private var lastY = 0f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                lastY = ev.y
            }

            MotionEvent.ACTION_MOVE -> {
                val currentX = ev.x
                val currentY = ev.y

                val deltaX = currentX - lastX
                val deltaY = currentY - lastY
                val abX = Math.abs(deltaX)
                val abY = Math.abs(deltaY)
                // lastX and lastY are only set on ACTION_DOWN, so the test uses the total drag
                // since touch-down, not the last step: a drag of 30px across and 10px down returns
                // false.
                if (abX > abY) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
