/*
 * Interface for a post row, exposing its container view group and a detach action.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.view.ViewGroup;

public interface PostContainer {
    ViewGroup getContainer();
    void detach();
}
