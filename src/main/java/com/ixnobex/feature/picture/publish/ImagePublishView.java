package com.ixnobex.feature.picture.publish;

import com.ixnobex.feature.base.publish.ui.FragmentProvider;
import com.ixnobex.library.base.entity.Image;

import java.util.List;

/**
 * Fullscreen image viewer. Launcher creates it either for one image or for a list opened at a
 * chosen position.
 */
public interface ImagePublishView extends FragmentProvider {

    interface Launcher {

        /**
         * show detail image in fullscreen
         */
        ImagePublishView start(Image image, boolean hideActions, String referer);

        /**
         * show images in fullscreen, starting at selectedPosition
         */
        ImagePublishView start(List<Image> list, boolean hideActions, int selectedPosition, String referer);
    }

}
