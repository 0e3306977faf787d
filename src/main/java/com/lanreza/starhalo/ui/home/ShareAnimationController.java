package com.lanreza.starhalo.ui.home;

import com.lanreza.starhalo.entity.BaseContentEntity;

public interface ShareAnimationController {

    /**
     * Callbacks for actions on one content item. onItemUpdated reports an action's name and
     * whether it succeeded.
     */
    public interface ActionPresenter {
        void onItemClick(BaseContentEntity entity);

        void onItemUpdated(BaseContentEntity entity, boolean success, String action);

        void onShare(BaseContentEntity entity);

        void onDownload(BaseContentEntity entity);

        void onComment(BaseContentEntity entity);

        void onLike(BaseContentEntity entity);

        void onReport(BaseContentEntity entity);

        void onDelete(BaseContentEntity entity);
    }
}
