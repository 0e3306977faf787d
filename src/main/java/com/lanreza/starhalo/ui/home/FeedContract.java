package com.lanreza.starhalo.ui.home;

import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.entity.VideoEntity;

import android.content.Context;

import java.util.List;

/**
 * A feed page and the presenter that loads its pages (BaseFeedPresenter): refresh, load more,
 * the local cache and the viewing history. The page is a list page (BaseListFragment's
 * ListDataView); the presenter is its LoadingView (setLoading(true) refreshes, false loads more).
 */
public interface FeedContract {

    interface FeedView extends ListDataView<VideoEntity> {
        /** The page's statistics keys: the page itself when it provides them. */
        default StatKeyProvider getPageSource() {
            return this instanceof StatKeyProvider ? (StatKeyProvider) this : null;
        }

        default void showCachedList(List<VideoEntity> list) {
            showList(list);
        }

        /** isLastPage: nothing more to load after this page. */
        default void showList(List<VideoEntity> list, boolean refresh, boolean isLastPage) {
            showListPage(list, refresh, isLastPage);
        }

        default void showHistoryList(List<VideoEntity> list, boolean refresh, boolean isLastPage, boolean fromCache, boolean isHistory) {
            showListPage(list, refresh, isLastPage);
        }
    }

    interface FeedPresenter extends LoadingView {
        void setPage(int page);

        int getPage();

        void loadCache();

        void loadFeed(boolean refresh);

        boolean shouldShowStorageTip(Context context);

        void setSearchKeyword(String keyword);

        @Override
        default void setLoading(boolean refresh) {
            loadFeed(refresh);
        }

        @Override
        default void showLoading() {
            loadFeed(true);
        }
    }
}
