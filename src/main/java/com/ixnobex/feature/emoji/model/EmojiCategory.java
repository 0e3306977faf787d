package com.ixnobex.feature.emoji.model;

/**
 * One tab of the emoji picker: its emoji, in order, and its tab icon.
 */
public abstract class EmojiCategory {

    private Emoji[] emojis;

    /**
     * The emoji of this category, separated by single spaces.
     */
    protected abstract String getData();

    public abstract int getIcon();

    public Emoji[] getEmojis() {
        if (emojis == null) {
            String[] parts = getData().split(" ");
            Emoji[] list = new Emoji[parts.length];
            for (int i = 0; i < parts.length; i++) {
                list[i] = new Emoji(parts[i]);
            }
            emojis = list;
        }
        return emojis;
    }
}
