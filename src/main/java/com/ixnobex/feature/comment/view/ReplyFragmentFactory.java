/*
 * Builds a CommentRepliesFragment for CommentSheet.Factory. The ids, ctype and previous referer go
 * into the argument bundle, while the two listeners are set on the fragment's package-visible
 * fields.
 */
package com.ixnobex.feature.comment.view;

import android.os.Bundle;

import com.ixnobex.feature.comment.publish.CommentSheet;
import com.ixnobex.feature.comment.publish.OnCommentDeleteListener;
import com.ixnobex.feature.comment.publish.OnCommentSendListener;

public class ReplyFragmentFactory implements CommentSheet.Factory{
    @Override
    public CommentSheet create(String vid, String vuid, String cid, String targetCid,
                               String ctype, String prevReferer,
                               OnCommentSendListener sendListener,
                               OnCommentDeleteListener deleteListener) {
        Bundle args = new Bundle();
        args.putString("vid", vid);
        args.putString("vuid", vuid);
        args.putString("cid", cid);
        args.putString("targetCid", targetCid);
        args.putString("ctype", ctype);
        args.putString("prePageReferer", prevReferer);

        CommentRepliesFragment fragment = new CommentRepliesFragment();
        // Only the bundle survives fragment recreation, so these listeners are null in a fragment
        // the system restores.
        fragment.commentSendListener = sendListener;
        fragment.commentDeleteListener = deleteListener;
        fragment.setArguments(args);
        return fragment;
    }
}
