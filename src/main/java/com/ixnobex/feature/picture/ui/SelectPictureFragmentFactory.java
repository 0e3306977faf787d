/*
 * Implements MediaLauncher by passing its arguments straight to SelectPictureFragment.newInstance.
 */
package com.ixnobex.feature.picture.ui;

import com.ixnobex.feature.picture.publish.MediaPublishView;
import com.ixnobex.feature.picture.publish.SelectConfig;

public class SelectPictureFragmentFactory implements MediaPublishView.MediaLauncher {

    @Override
    public MediaPublishView start(String referer, SelectConfig config, MediaPublishView.SelectCallback callback) {
        return SelectPictureFragment.newInstance(referer, config, callback);
    }
}
