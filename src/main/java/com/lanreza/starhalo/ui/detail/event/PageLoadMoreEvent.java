/*
 * Carries one public source string and nothing else; the constructor only stores it.
 */
package com.lanreza.starhalo.ui.detail.event;

public class PageLoadMoreEvent {

    public String source;

    public PageLoadMoreEvent(String source) {
        this.source = source;
    }
}
