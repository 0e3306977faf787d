/*
 * Declares a comment dialog that is shown through a fragment manager with a tag. Its factory
 * offers three ways to build one for a target given by vid and vuid, plus a referer, an optional
 * comment id and comment content.
 */
package com.ixnobex.feature.comment.publish;

import androidx.fragment.app.FragmentManager;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.FragmentProvider;

public interface CommentDialog extends FragmentProvider {

    void show(FragmentManager manager, String tag);

    interface Factory {

        /**
         * Takes the viewing user as an entity and accepts no listeners.
         */
        CommentDialog create(String referer,
                             String vid,
                             String vuid,
                             UserEntity user,
                             String commentId,
                             String commentContent);

        /**
         * Same inputs as the first overload, plus a listener for sent comments and a delete
         * listener passed as finishListener.
         */
        CommentDialog create(String referer,
                             String vid,
                             String vuid,
                             UserEntity user,
                             String commentId,
                             String commentContent,
                             OnCommentSendListener listener,
                             OnCommentDeleteListener finishListener);

        /**
         * Takes a uid string instead of a user entity, and adds an int emptyTipsType whose meaning
         * is left to the implementation.
         */
        CommentDialog create(String referer,
                             String vid,
                             String vuid,
                             String uid,
                             String commentId,
                             String commentContent,
                             int emptyTipsType,
                             OnCommentSendListener listener,
                             OnCommentDeleteListener finishListener);

    }

}
