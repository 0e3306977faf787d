package com.lanreza.starhalo.ui.home

import com.ixnobex.library.base.view.ContextView
import com.lanreza.starhalo.entity.VideoEntity

interface HomeContract {
    /**
     * View for one author's item list; a failed request carries no message.
     */
    interface View2 : ContextView {

        fun showRecUserVideos(videos: List<VideoEntity>)

        fun onRecUserVideosFailed()
    }

    interface Presenter {

        fun requestItem(uid: String, itemId: String)
    }
}
