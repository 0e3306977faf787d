/*
 * Stores values by int key in a SparseArray and reads them back cast to the caller's expected
 * type, with a default when the key is absent.
 */
package com.elravo.sdk.util2;

import android.util.SparseArray;

public final class TypedBag {
    private final SparseArray<Object> values = new SparseArray();

    public final <T> T get(int i, T t) {
        // The cast is unchecked, so a stored value of another type surfaces as a
        // ClassCastException where the caller uses it.
        return (T) this.values.get(i, t);
    }

    public final Integer getInt(int i, int defaultValue) {
        // defaultValue is boxed. A stored non-Integer value throws ClassCastException here.
        return (Integer) this.values.get(i, defaultValue);
    }

    public final TypedBag put(int i, Object obj) {
        // SparseArray.append is fastest for increasing keys, but still places a smaller key in
        // order or replaces the value of an existing key.
        this.values.append(i, obj);
        return this;
    }

    @Override
    public final Object clone() {
        // Copies the entries into a new bag in key order. The stored objects themselves are shared
        // with the original.
        TypedBag copy = new TypedBag();
        int size = this.values.size();
        for (int i = 0; i < size; i++) {
            copy.values.append(this.values.keyAt(i), this.values.valueAt(i));
        }
        return copy;
    }
}
