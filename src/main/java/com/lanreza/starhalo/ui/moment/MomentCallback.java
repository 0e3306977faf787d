/*
 * Hooks that MomentVideoHolder calls on its host to read the feed position, count and parameters,
 * steer scrolling, and record views.
 */
package com.lanreza.starhalo.ui.moment;

import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.StatKeyProvider;

interface MomentCallback {

    StatKeyProvider getFeedParams();

    void scrollToPosition(int pos);

    void setScrollEnabled(boolean scrollEnabled);

    ShareAnimationController.ActionPresenter getVideoCache();

    boolean canAutoPlay(int position);

    int getCurrentPosition();

    boolean isSharedElementEnabled();

    int getVideoCount();
}
