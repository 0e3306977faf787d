/*
 * Pairs a detail view, which receives a loaded post, an unavailable signal or a load error, with a
 * presenter that loads a post by item id.
 */
package com.lanreza.starhalo.ui.detail;

import com.ixnobex.library.base.view.ContextView;

public interface VideoDetailContract {


    interface PostDetailView<T> extends ContextView {

        void onVideoLoaded(T video);

        void onVideoUnavailable();

        void onLoadError(String error);
    }

    interface PostDetailPresenter {

        void loadVideo(String itemId);

    }

}
