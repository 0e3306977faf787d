/*
 * Holds the properties that getVideoInfo parses from the native JSON result; each field keeps its
 * Java default of 0 or null until its setter is called.
 */
package com.lanreza.starhalo.jnibase;

public class VideoInfo {
    /**
     * Has a setter but no getter, so it can be read only through toString.
     */
    private int bitRate;
    private long duration;
    private int videoDelay;
    private String videoCodec;
    private int width;
    private int height;
    private int frameRate;

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getVideoDelay() {
        return videoDelay;
    }

    public void setVideoDelay(int videoDelay) {
        this.videoDelay = videoDelay;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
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

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    @Override
    public String toString() {
        // The bit_rate and frame_rate labels use the JSON key names, while the other labels use
        // the field names.
        return "VideoInfo{" +
                "bit_rate=" + bitRate +
                ", duration=" + duration +
                ", videoDelay=" + videoDelay +
                ", videoCodec='" + videoCodec + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", frame_rate=" + frameRate +
                '}';
    }
}
