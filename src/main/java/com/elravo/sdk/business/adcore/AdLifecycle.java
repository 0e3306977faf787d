/*
 * Two-call lifecycle for an ad: show when the SDK asks, then destroy.
 */
package com.elravo.sdk.business.adcore;

public interface AdLifecycle {
    void showFromSdk();

    void destroy();
}
