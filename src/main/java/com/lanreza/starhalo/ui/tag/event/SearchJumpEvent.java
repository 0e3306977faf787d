/*
 * Holds one public int index, set by the constructor, for event receivers.
 */
package com.lanreza.starhalo.ui.tag.event;

public class SearchJumpEvent {
    public int index;
    public SearchJumpEvent(int index) {
        this.index =  index;
    }
}
