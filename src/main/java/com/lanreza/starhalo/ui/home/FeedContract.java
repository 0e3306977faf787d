package com.lanreza.starhalo.ui.home;

import android.content.Context;

import com.lanreza.starhalo.entity.VideoEntity;

import java.util.List;

/**
 * A feed page and the presenter that loads its pages (BaseFeedPresenter): refresh, load more,
 * the local cache and the viewing history.
 */
public interface FeedContract {

    interface FeedView {
        Context getContext();

        /** The page's statistics keys. */
        StatKeyProvider getPageSource();

        /** Key of the page's background work (cancelled with the page). */
        String getTaskTag();

        boolean isViewDestroyed();

        void showCachedList(List<VideoEntity> list);

        /** isLastPage: nothing more to load after this page. */
        void showList(List<VideoEntity> list, boolean refresh, boolean isLastPage);

        void showHistoryList(List<VideoEntity> list, boolean refresh, boolean isLastPage, boolean fromCache, boolean isHistory);

        void showError(String msg);
    }

    interface FeedPresenter {
        void setPage(int page);

        int getPage();

        void loadCache();

        void loadFeed(boolean refresh);

        boolean shouldShowStorageTip(Context context);

        void setSearchKeyword(String keyword);
    }
}
