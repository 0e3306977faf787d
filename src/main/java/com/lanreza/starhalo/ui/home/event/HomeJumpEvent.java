/*
 * Carries a single route string; the field is public and mutable.
 */
package com.lanreza.starhalo.ui.home.event;

public class HomeJumpEvent {
    public String route;

    public HomeJumpEvent(String route) {
        this.route = route;
    }
}
