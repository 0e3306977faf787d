/*
 * Gives the comment feature its server host and fixed endpoint paths for listing, posting,
 * deleting, upvoting and reporting comments, plus media upload by metadata. Only the host is
 * computed; every path is a constant string starting with a slash.
 */
package com.lanreza.starhalo.bridge;

import com.ixnobex.feature.comment.query.CommentApi;
import com.lanreza.starhalo.domain.ServerHosts;

public class CommentUrls implements CommentApi {

    /**
     * Read once when the object is constructed, so this instance keeps that host even if
     * ServerHosts later returns another.
     */
    private String apiHost = ServerHosts.getBarrageHost();

    @Override
    public String getApiHost() {
        return apiHost;
    }

    @Override
    public String getListStackPath() {
        return "/api/comment/comment/list_stack";
    }

    @Override
    public String getSetPath() {
        return "/api/comment/comment/set";
    }

    @Override
    public String getDeletePath() {
        return "/api/comment/comment/del";
    }

    @Override
    public String getUpPath() {
        return "/api/comment/comment/up";
    }

    @Override
    public String getReportPath() {
        return "/api/comment/ext/report";
    }

    @Override
    public String getUploadMetaPath() {
        return "/api/media/mw/upload_by_meta";
    }
}
