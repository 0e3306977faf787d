/*
 * Bundles what one comment change or user tap carries. The constructor is private, so the three
 * factories are the only way to build one, and each sets the fields its type needs; the fields
 * stay public and mutable afterwards.
 */
package com.ixnobex.feature.comment.publish.entity;

import com.ixnobex.feature.base.host.entity.UserEntity;

/**
 * Posted on LiveEventBus under "key_comment_event": a comment deleted (10010) or sent (10011), or
 * a user tapped in the comments of item vid (10012).
 */
public class CommentEvent {

    public static final int TYPE_DELETE = 10010;
    public static final int TYPE_SEND = 10011;
    public static final int TYPE_JUMP_USER = 10012;

    public int type;
    public String vid;
    public UserEntity userEntity;
    public CommentEntity commentEntity;

    private CommentEvent(int type, String vid, UserEntity userEntity, CommentEntity commentEntity) {
        this.type = type;
        this.vid = vid;
        this.userEntity = userEntity;
        this.commentEntity = commentEntity;
    }

    public static CommentEvent createJumpUserEvent(String vid, UserEntity user) {
        return new CommentEvent(TYPE_JUMP_USER, vid, user, null);
    }

    public static CommentEvent createSendEvent(CommentEntity comment) {
        // The vid is copied from the comment; a null comment gives a null vid and a null
        // commentEntity, and userEntity stays null for send and delete events.
        return new CommentEvent(TYPE_SEND, comment != null ? comment.getVid() : null, null, comment);
    }

    public static CommentEvent createDeleteEvent(CommentEntity comment) {
        return new CommentEvent(TYPE_DELETE, comment != null ? comment.getVid() : null, null, comment);
    }
}
