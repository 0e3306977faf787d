/*
 * Implements the ImagePublishView launcher by passing both overloads straight to
 * ImageShowFragment.newInstance.
 */
package com.ixnobex.feature.picture.ui;

import com.ixnobex.feature.picture.publish.ImagePublishView;
import com.ixnobex.library.base.entity.Image;

import java.util.List;

public class ImageShowFragmentFactory implements ImagePublishView.Launcher {

    @Override
    public ImagePublishView start(Image image, boolean isCreator, String referer) {
        return ImageShowFragment.newInstance(image, isCreator, referer);
    }

    @Override
    public ImagePublishView start(List<Image> imageList, boolean isCreator, int initPos, String referer) {
        return ImageShowFragment.newInstance(imageList, isCreator, initPos, referer);
    }
}
