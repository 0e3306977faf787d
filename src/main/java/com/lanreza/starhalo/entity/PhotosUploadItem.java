package com.lanreza.starhalo.entity;

/**
 * One photo of a photos post: filePath is uploaded, tmpFilePath shown (empty for the add-photo
 * slot), type "jpg" or "gif". Kept as JSON in ContentUpload.photos_opt.
 */
public class PhotosUploadItem {
    private String filePath;
    private String tmpFilePath;
    private String type;

    public PhotosUploadItem(String filePath, String tmpFilePath, String type) {
        this.filePath = filePath;
        this.tmpFilePath = tmpFilePath;
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTmpFilePath() {
        return tmpFilePath;
    }

    public void setTmpFilePath(String tmpFilePath) {
        this.tmpFilePath = tmpFilePath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
