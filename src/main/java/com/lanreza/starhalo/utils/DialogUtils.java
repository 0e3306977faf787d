/*
 * Keeps one static loading dialog shared by all callers: showLoading reuses it for the same
 * Context and dismisses and replaces it when the Context differs, dismissLoading hides it, and
 * both swallow every exception.
 */
package com.lanreza.starhalo.utils;

import android.content.Context;

import com.ixnobex.feature.base.publish.ui.dialog.LoadingDialog;

public class DialogUtils {

    static LoadingDialog dialog;

    public static void showLoading(Context context) {
        try {
            if (dialog == null){
                dialog = new LoadingDialog(context);
            }else{
                if (dialog.getContext() != context) {
                    dismissLoading();
                    dialog = new LoadingDialog(context);
                }
            }

            if (!dialog.isShowing()){
                dialog.show();
            }
        } catch (Exception pE) {
        }
    }

    public static void dismissLoading() {
        try {
            if (dialog == null) {
                return;
            }

            // The reference is cleared only after a showing dialog is dismissed, so a dialog that
            // is not showing is kept and reused.
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception pE) {
        }
    }
}
