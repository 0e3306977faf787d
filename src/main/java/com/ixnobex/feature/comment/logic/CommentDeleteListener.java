/*
 * Callback through which CommentActionPresenter reports a successfully deleted comment.
 */
package com.ixnobex.feature.comment.logic;

import com.ixnobex.feature.comment.publish.entity.CommentEntity;

public interface CommentDeleteListener {
    void onCommentDeleted(CommentEntity comment);
}
