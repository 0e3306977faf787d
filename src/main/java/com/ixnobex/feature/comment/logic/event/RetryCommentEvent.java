/*
 * Carries a retry request to whoever receives the event: the receiver calls the callback's
 * onRetry, and the comment id and type are optional extras set through setters after construction.
 */
package com.ixnobex.feature.comment.logic.event;

public class RetryCommentEvent {

    private Callback callback;

    private String commentId;
    private String commentType;

    public RetryCommentEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public interface Callback {

        void onRetry();

    }

}
