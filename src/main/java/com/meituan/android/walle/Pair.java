/*
 * Holds two values, set once at construction, so a method can return them together and callers
 * read each by its getter.
 */
package com.meituan.android.walle;

/**
 * Two values returned together.
 */
final class Pair<A, B> {
    private final A first;
    private final B second;

    Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
