/*
 * Declares a comment sheet as a FragmentProvider, built through its factory from a referer, the
 * target vid and vuid, a user id, an optional comment id and content, and send and delete
 * listeners.
 */
package com.ixnobex.feature.comment.publish;

import com.ixnobex.feature.base.publish.ui.FragmentProvider;

public interface CommentSheet extends FragmentProvider {

    interface Factory {

        CommentSheet create(String referer,
                            String vid,
                            String vuid,
                            String uid,
                            String commentId,
                            String commentContent,
                            OnCommentSendListener listener,
                            OnCommentDeleteListener finishListener);

    }

}
