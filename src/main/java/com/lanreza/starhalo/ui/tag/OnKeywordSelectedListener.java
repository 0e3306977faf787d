/*
 * Callback interface that passes a single chosen keyword string to its receiver.
 */
package com.lanreza.starhalo.ui.tag;

public interface OnKeywordSelectedListener {
    void onKeywordSelected(String keyword);
}
