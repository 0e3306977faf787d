/*
 * Always builds a LoadingDialog. When params is non-null it copies the outside-touch cancel flag,
 * the cancelable flag and the title onto it; otherwise the dialog keeps its style defaults.
 */
package com.ixnobex.feature.base.publish.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class DialogFactory implements DialogCreator {

    @Override
    public Dialog create(Context context, DialogParams params) {
        Dialog dialog = new LoadingDialog(context);
        if (params != null) {
            dialog.setCanceledOnTouchOutside(params.isCanceledOnTouchOutside());
            dialog.setCancelable(params.isCancelable());
            dialog.setTitle(params.getTitle());
        }
        return dialog;
    }
}
