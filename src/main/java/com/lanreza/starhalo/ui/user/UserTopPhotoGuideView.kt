/*
 * A pill-shaped row with a pulsing dot icon followed by white guide text. The pulse is built once
 * in init and runs only while the view is attached to a window.
 */
package com.lanreza.starhalo.ui.user

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanreza.starhalo.utils.ScreenUtil
import com.lanreza.starhalo.R

class UserTopPhotoGuideView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr){
    private val ivDot: ImageView
    private val anim:AnimatorSet

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The dot grows to 1.2x its size, so clipping is turned off to let it draw past its own
        // bounds.
        clipChildren = false
        clipToPadding = false
        // size is 12dp and sets the dot's side, the text size in pixels and the padding: 6dp on
        // the left and 12dp on the right.
        val size = ScreenUtil.dpToPx(context,12f)
        ivDot = ImageView(context)
        ivDot.setBackgroundResource(R.drawable.icon_me_change_guide)
        val lpIvDot = LayoutParams(size,size)
        addView(ivDot,lpIvDot)

        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size.toFloat())
        textView.setTextColor(Color.WHITE)
        textView.setText(R.string.change_top_pic)
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        lp.leftMargin = ScreenUtil.dpToPx(context,2f)
        addView(textView,lp)
        setPadding(size/2,0,size,0)
        setBackgroundResource(R.drawable.rect_33000000_corner50_bg)

        anim = AnimatorSet()
        val ax = ObjectAnimator.ofFloat(ivDot,"scaleX",0.7f,1.2f)
        val ay = ObjectAnimator.ofFloat(ivDot,"scaleY",0.7f,1.2f)
        // Each cycle the dot grows from 0.7x to 1.2x while fading from opaque to invisible.
        val aa = ObjectAnimator.ofFloat(ivDot,"alpha",1f,0f)
        ax.repeatMode=ObjectAnimator.RESTART
        ay.repeatMode=ObjectAnimator.RESTART
        aa.repeatMode=ObjectAnimator.RESTART
        // Repeat settings go on each child animator; all three loop forever.
        ax.repeatCount=ValueAnimator.INFINITE
        ay.repeatCount=ValueAnimator.INFINITE
        aa.repeatCount=ValueAnimator.INFINITE
        // The set's duration applies to all three children, so each pulse takes 1000 ms.
        anim.duration=1000
        anim.interpolator=DecelerateInterpolator()
        anim.playTogether(ax,ay,aa)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starting on attach and cancelling on detach keeps the endless animation from running
        // while the view is off screen.
        anim.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        anim.cancel()
    }
}
