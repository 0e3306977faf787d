/*
 * Hides the soft keyboard tied to a view's window through the activity's InputMethodManager, and
 * returns quietly when that service is unavailable.
 */
package com.ixnobex.library.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Formatter;

public class KeyboardUtils {
    static StringBuilder builder = new StringBuilder();
    static Formatter formatter = null;

    public static void hideKeyboard(Activity activity, View editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        IBinder token = editText.getWindowToken();
        // Flag 0 asks for the keyboard to be hidden without extra conditions.
        imm.hideSoftInputFromWindow(token, 0);
    }
}
