/*
 * A Dialog themed with loadingDialogStyle whose content is the dialog_loading layout, set in
 * onCreate rather than the constructor so inflation waits until the dialog is created.
 */
package com.ixnobex.feature.base.publish.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.component.featurebase.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }
}
