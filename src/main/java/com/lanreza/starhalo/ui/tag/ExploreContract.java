package com.lanreza.starhalo.ui.tag;

import com.ixnobex.library.base.view.ContextView;
import com.lanreza.starhalo.entity.ExploreTagEntity;

import java.util.List;

/**
 * Links ExploreFragment and ExplorePresenter: the cached list first, then pages from the server.
 */
public interface ExploreContract {
    interface View extends ContextView {
        void showCache(List<ExploreTagEntity> tags);

        void showData(List<ExploreTagEntity> tags, boolean refresh, boolean isEnd);

        void showError(String error);
    }

    interface Presenter {
        void loadCache();

        void loadData(boolean refresh);

        /** Where the list on screen came from, "cache" or "server"; empty before the first load. */
        String getSource();
    }
}
