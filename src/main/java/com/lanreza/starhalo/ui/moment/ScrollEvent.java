/*
 * Public mutable holder of a feed position, the label of its source, and the total item count.
 */
package com.lanreza.starhalo.ui.moment;

public class ScrollEvent {
    public int position;
    public String source;
    public int total;

    public ScrollEvent(int position, String source, int total) {
        this.position = position;
        this.source = source;
        this.total = total;
    }
}
