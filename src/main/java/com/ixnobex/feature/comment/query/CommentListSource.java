package com.ixnobex.feature.comment.query;

import java.util.List;

/**
 * Source of the cid, vid and refId lists for a comment list query.
 */
public interface CommentListSource {
    List<String> getCids();
    List<String> getVids();
    List<String> getRefIds();
}
