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
        return "{\"Content\":\"" + String.valueOf(content).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

}
