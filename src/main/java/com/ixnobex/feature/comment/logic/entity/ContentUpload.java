package com.ixnobex.feature.comment.logic.entity;

/**
 * An image attached to a comment on its way to the server: the local file (later the server's
 * file name), its compressed copy, size and dimensions. Used as a key by UploadManager, so equality
 * stays identity.
 */
public class ContentUpload {

    private int createTime;
    private String contentFilePath;
    private String compressPath;
    private long file_size;
    private int width;
    private int height;

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getContentFilePath() {
        return contentFilePath;
    }

    public void setContentFilePath(String contentFilePath) {
        this.contentFilePath = contentFilePath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
