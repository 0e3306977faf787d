package com.ixnobex.feature.comment.query;

/**
 * Where the comment requests go: the host and one path per action. The host app registers its
 * implementation with ServiceLocator.
 */
public interface CommentApi {

    String getApiHost();

    String getListStackPath();

    String getSetPath();

    String getDeletePath();

    String getUpPath();

    String getReportPath();

    String getUploadMetaPath();
}
