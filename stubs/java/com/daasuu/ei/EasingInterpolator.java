package com.daasuu.ei;

import android.view.animation.Interpolator;

/**
 * Stand-in for EasingInterpolator (not served by a registry; ShineButton needs it): maps an
 * animation's progress through the given easing curve.
 */
public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
            default:
                float t = 1 - input;
                return 1 - t * t * t * t;
        }
    }
}
