/*
 * A tracking URL fired at a play time in milliseconds; instances sort ascending by that time, and
 * toString adds it as pro_ms.
 */
package com.elravo.adn.ucads.vast;

/**
 * 按播放时长(毫秒)触发的上报链接
 */
public final class ProgressMsTracking extends ContentItem implements Comparable<ProgressMsTracking> {
    public final int progressMs;

    @Override
    public final int compareTo(ProgressMsTracking other) {
        // Example: 1000 against 3000 gives -2000, so the 1000 ms item sorts first.
        return progressMs - other.progressMs;
    }

    public ProgressMsTracking(String content, int progressMs) {
        super(content);
        this.progressMs = progressMs;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.insert(builder.toString().length() - 1, ",\"pro_ms\":" + progressMs);
        return builder.toString();
    }
}
