/*
 * Callback that receives the clicked string and returns a boolean result to its caller.
 */
package com.ixnobex.library.base.widget.textview.span;

public interface OnSpanClickListener {

    boolean onSpanClick(String clickStr);
}
