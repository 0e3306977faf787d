/*
 * Builds the comment input dialog by creating an InputCommentFragment and handing it the send
 * listener directly. It packs the item id, owner id, reference, content type, referer and optional
 * reply target into an argument bundle under the keys that InputCommentFragment.onCreate reads
 * back.
 */
package com.ixnobex.feature.comment.view.input;

import android.os.Bundle;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;
import com.ixnobex.feature.comment.publish.SimpleCommentDialog;

public class CommentFragmentFactory implements SimpleCommentDialog.Factory {
    @Override
    public SimpleCommentDialog create(String itemId, String ownerId, String ref, UserEntity replyTo, String contentType, String referer, OnCommentSendListener listener) {
        InputCommentFragment fragment = new InputCommentFragment();
        // The listener lives only on this instance as a field and is not part of the bundle; the
        // fragment clears it in onDestroy.
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putString("referer", referer);
        args.putString("ctype", contentType);
        args.putString("vid", itemId);
        args.putString("vuid", ownerId);
        args.putString("ref", ref);
        // With no reply target the key is left out, so the fragment reads null, keeps the default
        // hint and sets no reply target on the comment.
        if (replyTo != null) {
            args.putParcelable("replyto", replyTo);
        }
        fragment.setArguments(args);
        return fragment;
    }
}
