/*
 * Builds `CommentDialogFragment` instances in two modes. The list-mode overloads store the content
 * ids, owner user and a comment id to scroll to. The reply-mode overload also sets `isToReply` and
 * a dialog height. Listeners are written straight onto the fragment's package-private fields
 * rather than into the bundle. Bundle keys here must match the keys read in `loadArguments` and
 * `onStart`.
 */
package com.ixnobex.feature.comment.view;

import android.os.Bundle;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.comment.publish.CommentDialog;
import com.ixnobex.feature.comment.publish.OnCommentDeleteListener;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;

public class DefaultCommentFragmentFactory implements CommentDialog.Factory {
    @Override
    public CommentDialog create(String videoId, String videoUserId, String targetCommentId, UserEntity authorInfo, String contentType, String pageReferer,
                                OnCommentSendListener sendListener, OnCommentDeleteListener deleteListener) {
        Bundle bundle = new Bundle();
        bundle.putString("vid", videoId);
        bundle.putString("vuid", videoUserId);
        // `dialogHeight` and `isToReply` are left out here, so the dialog opens the list at 66% of
        // screen height.
        bundle.putString("targetCid", targetCommentId);// a comment's id, to scroll to after showing list
        bundle.putString("ctype", contentType);
        bundle.putString("pageReferer", pageReferer);
        bundle.putParcelable("ownerUser", authorInfo);

        CommentDialogFragment fragment = new CommentDialogFragment();
        fragment.commentSendListener = sendListener;
        fragment.commentDeleteListener = deleteListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CommentDialog create(String videoId, String videoUserId, String targetCommentId, UserEntity authorInfo, String contentType, String pageReferer) {
        // Same list-mode dialog with no outer send or delete listeners.
        return create(videoId, videoUserId, targetCommentId, authorInfo, contentType, pageReferer, null, null);
    }

    @Override
    public CommentDialog create(String videoId, String videoUserId, String commentId, String replyToCommentId, String contentType, String pageReferer, int dialogHeight,
                                OnCommentSendListener sendListener, OnCommentDeleteListener deleteListener) {
        Bundle bundle = new Bundle();
        bundle.putString("vid", videoId);
        bundle.putString("vuid", videoUserId);
        bundle.putString("cid", commentId);// the comment's id for current replies
        // The dialog stores this as `targetCid` and passes it to the replies factory alongside
        // `cid`.
        bundle.putString("targetCid", replyToCommentId);
        bundle.putString("ctype", contentType);
        bundle.putString("pageReferer", pageReferer);
        // A height of 0 makes the dialog fall back to 66% of screen height.
        bundle.putInt("dialogHeight", dialogHeight);
        // Makes the dialog open the reply thread directly, with the back icon dismissing it.
        bundle.putBoolean("isToReply", true);

        CommentDialogFragment fragment = new CommentDialogFragment();
        fragment.commentSendListener = sendListener;
        fragment.commentDeleteListener = deleteListener;
        fragment.setArguments(bundle);
        return fragment;
    }
}
