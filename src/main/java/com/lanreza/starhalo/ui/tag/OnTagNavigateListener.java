/*
 * Callback that receives a keyword with its type, source and referer for navigation.
 */
package com.lanreza.starhalo.ui.tag;

public interface OnTagNavigateListener {
    void onTagNavigate(final String keyword, final String type, final String source, String referer);
}
