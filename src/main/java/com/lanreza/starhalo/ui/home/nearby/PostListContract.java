/*
 * Declares the post-list view contracts: a base view with only loading behaviour, and a list view
 * that receives upload updates, full result pages with refresh, first-load, cache and has-more
 * flags, and appended pages.
 */
package com.lanreza.starhalo.ui.home.nearby;

import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.PostEntity;

import java.util.List;

public interface PostListContract {
    interface PostListBaseView extends LoadingView{

    }

    interface PostListView extends ListDataView<PostEntity> {
        void onUploadUpdated(ContentUpload vt, PostEntity PostEntity);

        void showPosts(List<PostEntity> data, boolean refresh, boolean first, boolean hasCache, boolean hasMore);

        void appendPosts(List<PostEntity> data);
    }

}
