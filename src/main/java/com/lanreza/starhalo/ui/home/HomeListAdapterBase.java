/*
 * Defines a video tab: the view gets lists of VideoEntity with its tab id, and the presenter gives
 * a count, whether it can show, and page changes.
 */
package com.lanreza.starhalo.ui.home;

import android.content.Context;

import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.entity.VideoEntity;

import java.util.List;

public interface HomeListAdapterBase {
    interface  VideoTabView  extends ListDataView<VideoEntity> {
        public String getTabId();
        @Override
        @Deprecated
        void showList(List<VideoEntity> list);

        /**
         * Takes the list with preload, auto-show restart and full-screen flags.
         */
        void showVideosWithFlags(List<VideoEntity> list, boolean canPreLoadPre, boolean canPreLoadNext,
                                 boolean restartAutoShow, boolean forceFullScreen);
    }

    interface VideoTabPresenter extends LoadingView {
        public int getCount();
        public boolean canShow(Context context);
        public void onPageChanged(int pos);
    }

}
