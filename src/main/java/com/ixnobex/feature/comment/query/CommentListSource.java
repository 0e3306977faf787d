package com.ixnobex.feature.comment.query;

import java.util.List;

/**
 * Source of the quick-reply tags offered under the comment input, one list per kind of item.
 */
public interface CommentListSource {
    List<String> getVideoTags();
    List<String> getImageTags();
    List<String> getMomentTags();
}
