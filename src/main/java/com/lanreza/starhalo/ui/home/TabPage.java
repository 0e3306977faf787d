package com.lanreza.starhalo.ui.home;

/**
 * A page inside a tab host. The host asks it to go back to its top, or tells it its tab was
 * tapped again (by default: back to the top).
 */
public interface TabPage {
    default void scrollToTop() {
    }

    default void onTabReselected() {
        scrollToTop();
    }
}
