package com.ixnobex.feature.emoji.model;

/**
 * One emoji, held as the text it inserts. Two emoji are equal when their text is.
 */
public class Emoji {

    private final String text;

    public Emoji(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emoji && text.equals(((Emoji) o).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
