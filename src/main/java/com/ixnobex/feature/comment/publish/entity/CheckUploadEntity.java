package com.ixnobex.feature.comment.publish.entity;

/**
 * Reply to an upload check: where to PUT the file (url_put) and the file name the server keeps it
 * under.
 */
public class CheckUploadEntity {

    private String url_put;
    private String filename;

    public String getUrl_put() {
        return url_put;
    }

    public void setUrl_put(String url_put) {
        this.url_put = url_put;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
