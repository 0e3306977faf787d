/*
 * Callback handed the comment entity when a comment is sent.
 */
package com.ixnobex.feature.comment.publish;

import com.ixnobex.feature.comment.publish.entity.CommentEntity;

public interface OnCommentSendListener {

    void onCommentSend(CommentEntity comment);

}
