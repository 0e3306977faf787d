/*
 * Defines the mixed post list view, which also receives stored uploads through onUploadListLoaded,
 * and its loading presenter.
 */
package com.lanreza.starhalo.ui.user;

import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;

import java.util.List;

public interface PostMixContract {

    interface PostMixView extends ListDataView<PostMixUIEntity> {

        void onUploadListLoaded(List<ContentUpload> uploads);
    }

    interface PostMixPresenter extends LoadingView {

    }
}
