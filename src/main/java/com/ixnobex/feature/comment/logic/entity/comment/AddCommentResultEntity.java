package com.ixnobex.feature.comment.logic.entity.comment;

import com.ixnobex.library.base.entity.BaseRequestEntity;

/**
 * Reply to adding a comment: the usual status and message, plus the new comment's cid and the vid
 * it was posted on.
 */
public class AddCommentResultEntity extends BaseRequestEntity<Object> {

    private String cid;
    private String vid;

    public String getCid() {
        return cid;
    }

    public String getVid() {
        return vid;
    }
}
