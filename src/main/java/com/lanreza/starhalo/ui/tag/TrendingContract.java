/*
 * Contract between the trending page's view and its presenter: the view receives trending-category
 * lists plus a separate set of trending tags, and the presenter is driven as a LoadingView.
 */
package com.lanreza.starhalo.ui.tag;

import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.entity.SearchTrendingEntity;
import com.lanreza.starhalo.entity.TagChildEntity;

import java.util.List;

public interface TrendingContract {
    interface View2 extends ListDataView<SearchTrendingEntity> {
        void showTrendingTags(List<TagChildEntity> trendingTags);
    }

    interface Presenter extends LoadingView {

    }
}
