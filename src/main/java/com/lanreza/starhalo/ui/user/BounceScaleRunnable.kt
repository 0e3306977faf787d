/*
 * Animates the given view's scaleX and scaleY together from 0 to full size over 1400 ms with a
 * bounce easing, each time it runs; FloatMenuPresenter posts it so its button pops in.
 */
package com.lanreza.starhalo.ui.user

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.ViewGroup
import android.view.animation.BounceInterpolator

internal class BounceScaleRunnable(private val menuContainer: ViewGroup) : Runnable {
    override fun run() {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(ObjectAnimator.ofFloat(menuContainer, "scaleX", 0f, 1f), ObjectAnimator.ofFloat(menuContainer, "scaleY", 0f, 1f))
        animatorSet.duration = 1400
        animatorSet.interpolator = BounceInterpolator()
        animatorSet.start()
    }
}
