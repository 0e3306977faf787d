/*
 * Builds a caret-joined key naming a comment's content kinds: "text" when the body is not empty,
 * then the image's ptype when an image is present.
 */
package com.ixnobex.feature.comment.logic.typekey;

import com.ixnobex.feature.comment.publish.entity.CommentEntity;
import com.ixnobex.library.base.util.FormatUtils;

public class CommentTypeKey {

    public static String build(CommentEntity comment) {
        if (comment == null) return "";

        StringBuilder keyBuilder = new StringBuilder();

        if (!FormatUtils.isEmpty(comment.getBody())) {
            keyBuilder.append("text");
            keyBuilder.append("^");
        }

        if (comment.getImg() != null) {
            keyBuilder.append(comment.getImg().getPtype());
            keyBuilder.append("^");
        }

        // Drops the trailing caret, so a body plus an image with ptype p gives "text^p". A null
        // comment, or one with neither part, gives "".
        if (keyBuilder.length() > 0) {
            return keyBuilder.substring(0, keyBuilder.length() - 1);
        } else {
            return "";
        }
    }

}
