package com.ixnobex.feature.emoji.data;

import com.ixnobex.feature.emoji.model.Emoji;

import java.util.Collection;

/**
 * Keeps the recently picked emoji for the picker's first page.
 */
public interface EmojiStore {

    void add(Emoji emoji);

    /**
     * Most recent first.
     */
    Collection<Emoji> getRecent();

    /**
     * Called when the picker goes away; the store writes out what it holds.
     */
    void release();
}
