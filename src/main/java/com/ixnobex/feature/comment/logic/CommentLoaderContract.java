/*
 * Marker contracts separating the cursor-comment loader from the paging loader.
 */
package com.ixnobex.feature.comment.logic;

import com.ixnobex.library.base.view.LoadingView;

public interface CommentLoaderContract {
    interface LatestLoaderContract extends LoadingView {}
    interface MoreLoaderContract extends LoadingView {}
}
