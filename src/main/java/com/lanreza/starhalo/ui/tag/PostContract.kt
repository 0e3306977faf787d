/*
 * Declares the list view and presenter contracts for posts; the view receives paged
 * PostMixUIEntity items and is told when a ContentUpload finishes with its PostEntity.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.library.base.view.ListDataView
import com.ixnobex.library.base.view.LoadingView
import com.lanreza.starhalo.db.ContentUpload
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.entity.PostMixUIEntity

interface PostContract {

    interface PostView : ListDataView<PostMixUIEntity> {
        fun onUploaded(upload: ContentUpload, entity: PostEntity)
    }

    interface PostPresenter : LoadingView
}
