package com.lanreza.starhalo.entity;

/**
 * How many new posts the followed users made since the last look.
 */
public class NewContentEntity {
    private int count;

    public int getCount() {
        return count;
    }
}
