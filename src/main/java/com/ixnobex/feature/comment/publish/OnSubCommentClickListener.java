/*
 * Callback for a tap on a sub comment, receiving that entity.
 */
package com.ixnobex.feature.comment.publish;

import com.ixnobex.feature.comment.publish.entity.CommentEntity;

public interface OnSubCommentClickListener {

    void onSubCommentClick(CommentEntity comment);

}
