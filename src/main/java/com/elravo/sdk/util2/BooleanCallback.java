/*
 * Callback that delivers a single true or false outcome when an operation completes.
 */
package com.elravo.sdk.util2;

public interface BooleanCallback {

    void onComplete(boolean result);
}
