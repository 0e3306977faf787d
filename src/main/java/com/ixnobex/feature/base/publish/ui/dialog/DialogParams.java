/*
 * Holds the title and cancel flags that DialogFactory copies onto a new dialog. A fresh instance
 * has a null title and both flags false, and the setter returns this so calls can chain.
 */
package com.ixnobex.feature.base.publish.ui.dialog;

public class DialogParams {
    private String title;

    private boolean canceledOnTouchOutside;

    private boolean cancelable;

    public DialogParams setCanceledOnTouchOutside(boolean b) {
        this.canceledOnTouchOutside = b;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
