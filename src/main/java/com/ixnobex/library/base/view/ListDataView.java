/*
 * Extends ContextView with callbacks to show a whole list, an error message, or one page of
 * results with refresh and more-available flags.
 */
package com.ixnobex.library.base.view;

import java.util.List;

public interface ListDataView<T> extends ContextView {

    void showList(List<T> list);

    void showError(String error);

    void showListPage(List<T> list, boolean isRefresh, boolean hasMore);

}
