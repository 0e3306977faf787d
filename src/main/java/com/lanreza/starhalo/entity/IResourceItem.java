package com.lanreza.starhalo.entity;

/**
 * PostEntity hands out its first AttachmentEntity through this interface.
 */
public interface IResourceItem {

    String getCtype();

    String getSource();

    String getImg();

    /**
     * gif
     *
     * @return url
     */
    String getGif();

    /**
     * video url
     *
     * @return url
     */
    String getVideoUrl();

    String getDownloadUrl();

    String getResourceId();

    long getVideoDuration();

    /**
     * 媒体的宽高
     *
     * @return width x height
     */
    int getMediaWidth();

    /**
     * Pairs with getMediaWidth.
     */
    int getMediaHeight();

    PostEntity getRepostData();

    /**
     * 文字封面的文字
     *
     * @return 文字
     */
    String getText();

    /**
     * 文字封面的背景
     *
     * @return 背景
     */
    String getTextBackground();

    /**
     * 大图时候的image
     *
     * @return url
     */
    String getImgBig();

    long getFileSize();
}
