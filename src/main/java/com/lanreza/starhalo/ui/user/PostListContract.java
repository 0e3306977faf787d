/*
 * Names the list view and the loading presenter types for post lists without adding any methods.
 */
package com.lanreza.starhalo.ui.user;

import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.entity.PostEntity;

public interface PostListContract {
    interface PostListView extends ListDataView<PostEntity> {
    }

    interface PostListPresenter extends LoadingView {
    }
}
