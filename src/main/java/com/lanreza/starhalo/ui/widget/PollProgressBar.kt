/*
 * Draws progress as two stretched drawables: a secondary bar underneath and, on top, a primary bar
 * picked by isSelect. setProgress stores the values and then either sets the final widths or
 * animates the primary bar from zero. updateDrawable turns percentages into bounds. It does
 * nothing before the view has a size, so onMeasure runs it again.
 */
package com.lanreza.starhalo.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.lanreza.starhalo.R

class PollProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val selectProgressDrawable by lazy { resources.getDrawable(R.drawable.poll_select_percent) }
    private val unSelectProgressDrawable by lazy { resources.getDrawable(R.drawable.poll_unselect_percent) }
    private val secondaryProgressDrawable by lazy { resources.getDrawable(R.drawable.poll_second_percent) }

    private var progress = 0
    private var secondaryProgress = 0
    private var isSelect = false
    private var curProgressDrawable: Drawable? = null
    private var animProgress = 0
    private var valueAnimator: ValueAnimator? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateDrawable()
    }

    @JvmOverloads
    fun setProgress(isSelect: Boolean, progress: Int, secondaryProgress: Int, anim: Boolean = false) {
        this.isSelect = isSelect
        this.progress = progress
        this.secondaryProgress = secondaryProgress
        // Stops a running animation so it cannot keep overwriting animProgress toward the previous
        // target.
        valueAnimator?.cancel()
        if (anim) {
            this.animProgress = 0
            updateDrawable()
            valueAnimator = ValueAnimator.ofInt(0, progress).setDuration(300).apply {
                addUpdateListener {
                    animProgress = it.animatedValue as Int
                    updateDrawable()
                }
            }
            valueAnimator?.start()
        } else {
            // -1 means no animation is running: draw the full progress
            this.animProgress = -1
            updateDrawable()
        }
    }

    private fun updateDrawable() {
        if (measuredHeight > 0 && measuredWidth > 0) {
            curProgressDrawable = if (isSelect) {
                selectProgressDrawable
            } else {
                unSelectProgressDrawable
            }
            // Both bars are at least measuredHeight wide and then grow with the remaining width.
            // With width 300, height 20 and 33 percent, the right edge is 20 + 280*33/100 = 20 +
            // 92 = 112, because integer division drops the fraction.
            val iconWidth = measuredHeight
            val totalWidth = measuredWidth - iconWidth
            val percent = if (animProgress == -1) {
                progress
            } else {
                animProgress
            }
            curProgressDrawable?.setBounds(0, 0, iconWidth + totalWidth * percent / 100,
                measuredHeight)
            secondaryProgressDrawable.setBounds(0, 0, iconWidth + totalWidth * secondaryProgress / 100,
                measuredHeight)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The secondary bar is drawn first so the primary bar covers it. Each bar is skipped when
        // its stored value is 0, even while an animation runs.
        if (secondaryProgress > 0) {
            secondaryProgressDrawable.draw(canvas)
        }
        if (progress > 0) {
            curProgressDrawable?.draw(canvas)
        }
    }
}
