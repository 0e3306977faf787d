package com.elravo.adn.ucads.vast;

/**
 * The toString shape is what toJson embeds and parseContentList reads back.
 */
public class ContentItem {
    boolean flag;

    final String content;

    public ContentItem(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "{\"Content\":\"" + escape(String.valueOf(content)) + "\"}";
    }

    /** Escapes backslashes and quotes for a JSON string value. */
    static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}
