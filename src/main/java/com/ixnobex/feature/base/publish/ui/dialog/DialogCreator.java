/*
 * Contract for building a Dialog from a context and optional display options.
 */
package com.ixnobex.feature.base.publish.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public interface DialogCreator {
    Dialog create(Context context, DialogParams params);
}
