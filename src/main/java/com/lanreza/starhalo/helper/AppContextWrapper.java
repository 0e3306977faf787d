/*
 * Wraps a Context without changing its behavior and adds getVersion, which always returns "1".
 */
package com.lanreza.starhalo.helper;

import android.content.Context;
import android.content.ContextWrapper;

public class AppContextWrapper extends ContextWrapper {
    public static final String TAG = "w";
    public AppContextWrapper(Context base) {
        super(base);
    }

    public String getVersion() {
        return "1";
    }
}
