/*
 * Callback for a tap on a comment, receiving the tapped entity.
 */
package com.ixnobex.feature.comment.publish;

import com.ixnobex.feature.comment.publish.entity.CommentEntity;

public interface OnCommentClickListener {

    void onCommentClick(CommentEntity commentEntity);

}
