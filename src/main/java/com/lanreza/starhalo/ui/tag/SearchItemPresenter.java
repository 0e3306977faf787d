/*
 * Abstract base for search presenters that holds the list view and the current keyword, which
 * setKeyword replaces between loads; subclasses implement the actual setLoading.
 */
package com.lanreza.starhalo.ui.tag;

import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.entity.ISearchItemType;

public abstract class SearchItemPresenter implements LoadingView {
    protected ListDataView<ISearchItemType> view;
    protected String keyword;

    public SearchItemPresenter(ListDataView<ISearchItemType> view, String keyword) {
        this.view = view;
        this.keyword = keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void showLoading() {
    }
}
