package com.lanreza.starhalo.ui.home;

import com.lanreza.starhalo.entity.BaseContentEntity;

public interface ShareAnimationController {

    /**
     * Actions on one content item, sent to the server (ContentActionPresenter). Callers name some
     * actions by what happened (a click, a share started or finished, a valid view); those forms
     * answer through the action they send.
     */
    public interface ActionPresenter {
        void onLike(BaseContentEntity entity);

        void onUnlike(BaseContentEntity entity);

        void onLikeStateChanged(BaseContentEntity entity, boolean state, String authorId);

        void onDislike(BaseContentEntity entity);

        void onFollow(BaseContentEntity entity);

        void onFavorite(BaseContentEntity entity);

        void onUnfavorite(BaseContentEntity entity);

        void onReport(BaseContentEntity entity);

        default void onContentClick(BaseContentEntity entity) {
            onLike(entity);
        }

        default void recordView(BaseContentEntity entity) {
            onLike(entity);
        }

        default void onShareStarted(BaseContentEntity entity) {
            onDislike(entity);
        }

        default void onShareFinished(BaseContentEntity entity) {
            onUnlike(entity);
        }

        default void toggleLike(BaseContentEntity entity, boolean state, String authorId) {
            onLikeStateChanged(entity, state, authorId);
        }
    }
}
