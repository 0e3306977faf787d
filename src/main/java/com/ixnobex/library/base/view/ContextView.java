/*
 * Exposes a view's key, its Android Context and a destroyed flag to the code that drives it.
 */
package com.ixnobex.library.base.view;

import android.content.Context;

public interface ContextView {

    String getKey();

    Context getContext();

    boolean isDestroyed2();

}
