/*
 * Holds the one media file picked by VastParser's media selection: URL, size and MIME type are
 * public, while width, height and bitrate stay package-private for that selection.
 */
package com.elravo.adn.ucads.vast;

/**
 * 选中的媒体文件配置
 */
public final class MediaConfig {

    public String url;
    public int fileSize;
    public String mimeType;

    int width;
    int height;
    int bitrate;

    public MediaConfig(int width, int height, int fileSize, int bitrate, String url, String mimeType) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.url = url;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
    }
}
