/*
 * Sends delete, like and report requests for single comments and logs their outcomes to analytics.
 * deleteComment refuses a comment that has no cid. Otherwise it fires the request built by
 * CommentLikeRequest.create and, on success, hands the comment to the CommentDeleteListener given
 * at construction before logging. likeComment fires the CommentCancelRequest and ignores its
 * reply. reportComment logs an analytics event only when the report succeeds. Results come back
 * through the network callbacks, not through return values.
 */
package com.ixnobex.feature.comment.logic;

import android.text.TextUtils;
import android.util.Log;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.request.CommentCancelRequest;
import com.ixnobex.feature.comment.logic.request.CommentLikeRequest;
import com.ixnobex.feature.comment.logic.request.CommentReportRequest;
import com.ixnobex.feature.comment.logic.typekey.CommentTypeKey;
import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;

public class CommentActionPresenter {
    /**
     * Receives a comment only after its delete request succeeds, so refused or failed deletes
     * never reach it and the caller's list stays unchanged.
     */
    private CommentDeleteListener callback;

    public CommentActionPresenter(CommentDeleteListener callback) {
        this.callback = callback;
    }

    public void deleteComment(final CommentEntity comment) {

        // An empty cid marks a comment that has no server id yet. It is logged with reason "being
        // sent" and a toast is shown, and no request is sent.
        if (TextUtils.isEmpty(comment.getCid())) {
            EventLogger.event("comment_delete_fail")
                    .put("item_id", comment.getVid())
                    .put("message_id", comment.getCid())
                    .put("reason", "being sent")
                    .log();
            ToastUtils.showShortAsync(R.string.sending_cannot_delete);
            return;
        }

        CommentLikeRequest.create(comment.getVid(), comment.getCid(), new NetworkRequest2.ResponseCallback<BaseRequestEntity>() {
            @Override
            public void onSuccess(BaseRequestEntity requestEntity, Object response, boolean fromCache) {
                Log.e("CommentActionPresenter", "delete comment  success : " + requestEntity);
                // The listener is told first, before the user lookup and logging, so the removal
                // reaches the caller even if the steps after it fail.
                callback.onCommentDeleted(comment);
                UserEntity user = ServiceLocator.get(UserService.class).getUser();
                // myUid is null when no user is available. item_type below is "me" only when
                // FormatUtils.isEqual matches the comment's uid to it, and "owner" otherwise.
                String myUid = user == null ? null : user.getUid();

                // item_src is "comment" when the comment has no ref and "reply" when it has one.
                // card_id carries the refroot.
                EventLogger.event("comment_delete_succ")
                        .put("item_id", comment.getVid())
                        .put("item_fmt", CommentTypeKey.build(comment))
                        .put("item_src", FormatUtils.isEmpty(comment.getRef()) ? "comment" : "reply")
                        .put("card_id", comment.getRefroot())
                        .put("message_id", comment.getCid())
                        .put("item_type", FormatUtils.isEqual(comment.getUid(), myUid) ? "me" : "owner")
                        .log();
            }

            @Override
            public void onError(Exception requestError, Object response) {
                Log.e("CommentActionPresenter", "delete comment  failed : " + requestError.getMessage());

                // A failed delete is only logged, with the error message as reason. The listener
                // is not called, so the comment stays in the caller's list.
                EventLogger.event("comment_delete_fail")
                        .put("item_id", comment.getVid())
                        .put("message_id", comment.getCid())
                        .put("reason", requestError != null ? requestError.getMessage() : "onResponseFailure")
                        .log();
            }
        }).execute();
    }

    /**
     * Both callbacks are empty, so neither success nor failure reaches the caller, a toast or the
     * analytics log.
     */
    public void likeComment(String vid, String cid, String vuid, int action) {
        CommentCancelRequest.create(vid, cid, vuid, action, new NetworkRequest2.ResponseCallback<BaseRequestEntity>() {
            @Override
            public void onSuccess(BaseRequestEntity requestEntity, Object response, boolean fromCache) {

            }

            @Override
            public void onError(Exception requestError, Object response) {

            }
        }).execute();
    }

    /**
     * type is sent with the request and reused as item_type in the analytics event on success.
     */
    public void reportComment(final CommentEntity comment, final String type) {
        CommentReportRequest.create(comment.getVid(), comment.getUid(), comment.getCid(), type,
                new NetworkRequest2.ResponseCallback<BaseRequestEntity>() {
                    @Override
                    public void onSuccess(BaseRequestEntity requestEntity, Object response, boolean fromCache) {
                        Log.d("CommentActionPresenter", "report comment  success : " + requestEntity);

                        EventLogger.event("comment_report")
                                .put("item_id", comment.getVid())
                                .put("item_fmt", CommentTypeKey.build(comment))
                                .put("item_src", FormatUtils.isEmpty(comment.getRef()) ? "comment" : "reply")
                                .put("card_id", comment.getRefroot())
                                .put("message_id", comment.getCid())
                                .put("item_type", type)
                                .log();

                    }

                    @Override
                    public void onError(Exception requestError, Object response) {
                        // Failure goes to logcat only. No analytics event or toast follows.
                        Log.e("CommentActionPresenter", "report comment  failed : " + requestError.getMessage());
                    }
                }).execute();
    }
}
