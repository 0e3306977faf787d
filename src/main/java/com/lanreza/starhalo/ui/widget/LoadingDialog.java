/*
 * Dialog themed with loadingDialogStyle; onCreate, which runs when the dialog is first created or
 * shown, sets dialog_loading as its content.
 */
package com.lanreza.starhalo.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.lanreza.starhalo.R;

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
