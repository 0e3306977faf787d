/*
 * Callback after a deletion; CommentAdapter passes finish true for replies deleted in detail mode.
 */
package com.ixnobex.feature.comment.publish;

import com.ixnobex.feature.comment.publish.entity.CommentEntity;

public interface OnCommentDeleteListener {

    void onCommentDelete(CommentEntity comment, boolean finish);

}
