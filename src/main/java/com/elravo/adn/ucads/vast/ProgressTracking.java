/*
 * A tracking URL fired at a fraction of playback; instances sort ascending by progress, and
 * toString adds it as a progress field.
 */
package com.elravo.adn.ucads.vast;

/**
 * 按播放进度比例触发的上报链接
 */
public final class ProgressTracking extends ContentItem implements Comparable<ProgressTracking> {
    public final float progress;

    @Override
    public final int compareTo(ProgressTracking other) {
        // The floats are widened to double for the comparison, so 0.25 against 0.5 is negative and
        // 0.25 sorts first.
        return Double.compare(this.progress, other.progress);
    }

    public ProgressTracking(String content, float progress) {
        super(content);
        this.progress = progress;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.insert(builder.toString().length() - 1, ",\"progress\":" + progress);
        return builder.toString();
    }
}
