/*
 * Bundles a tag's text, hash, English form and language as four public strings, assigned unchecked
 * by the constructor.
 */
package com.lanreza.starhalo.ui.tag.event;

public class TagEvent {
    public String tag;
    public String tagHash;
    public String tagEn;
    public String tagLang;

    public TagEvent(String tag, String tagHash, String tagEn, String tagLang) {
        this.tag = tag;
        this.tagHash = tagHash;
        this.tagEn = tagEn;
        this.tagLang = tagLang;
    }
}
