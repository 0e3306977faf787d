/*
 * Declares two loading callbacks, one to show loading and one to switch it on or off by flag.
 */
package com.ixnobex.library.base.view;

public interface LoadingView {

    void showLoading();

    void setLoading(boolean loading);

}
