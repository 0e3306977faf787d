/*
 * A tracking URL paired with a mute flag; toString inserts "mute" as 1 or 0 before the last
 * character of the inherited string.
 */
package com.elravo.adn.ucads.vast;

/**
 * 静音事件
 */
public final class MuteTracking extends ContentItem {
    public boolean mute;

    public MuteTracking(String content, boolean mute) {
        super(content);
        this.mute = mute;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.insert(builder.toString().length() - 1, ",\"mute\":" + (mute ? 1 : 0));
        return builder.toString();
    }
}
