/*
 * Names the list view that MyUploadPresenter fills with pages of VideoEntity.
 */
package com.lanreza.starhalo.ui.upload;

import com.ixnobex.library.base.view.ListDataView;
import com.lanreza.starhalo.entity.VideoEntity;

public interface VideoContract {
    interface VideoCallback extends ListDataView<VideoEntity> {

    }
}
