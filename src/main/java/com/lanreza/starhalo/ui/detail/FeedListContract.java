package com.lanreza.starhalo.ui.detail;

import com.lanreza.starhalo.entity.VideoEntity;

import java.util.List;

/**
 * Items similar to a feed item (FeedListPresenter), shown by the home video feed
 * (HomeVideoFragment inserts them after the item that finished playing).
 */
public interface FeedListContract {

    interface FeedListView {
        void onLoadSuccess(List<VideoEntity> list);

        void onLoadFailed(String msg);

        boolean isViewDestroyed();
    }

    interface Presenter {
        void loadSimilar(String entityId, String contentType, int cursor);
    }
}
