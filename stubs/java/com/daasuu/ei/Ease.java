package com.daasuu.ei;

/**
 * Stand-in for EasingInterpolator's Ease (not served by a registry; ShineButton needs it): the
 * easing curve the like button's animation uses.
 */
public enum Ease {
    QUART_OUT
}
