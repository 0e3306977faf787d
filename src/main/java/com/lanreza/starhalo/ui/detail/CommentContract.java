/*
 * Declares a callback that reports a picked comment with its item id, comment id and scroll
 * offset, and a view that takes a list of videos or an error text.
 */
package com.lanreza.starhalo.ui.detail;

import com.ixnobex.library.base.view.ContextView;
import com.lanreza.starhalo.entity.VideoEntity;

import java.util.List;

public interface CommentContract {

    interface Callback {

        void onCommentPicked(String itemId, String commentId, int scrollTop);
    }

    interface View2 extends ContextView {
        void showComments(List<VideoEntity> videos);

        void showError2(String error);
    }
}
