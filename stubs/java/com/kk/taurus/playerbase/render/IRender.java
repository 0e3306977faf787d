// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers.
package com.kk.taurus.playerbase.render;

import android.view.View;

/** The view the video is drawn on. */
public interface IRender {
    View getRenderView();

    void updateAspectRatio(AspectRatio aspectRatio);

    void updateVideoSize(int videoWidth, int videoHeight);
}
