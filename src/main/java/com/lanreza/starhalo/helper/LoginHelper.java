/*
 * Opens the login flow through the LoginApi service, passing a source label that identifies where
 * it was started.
 */
package com.lanreza.starhalo.helper;

import android.content.Context;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.login.api.LoginApi;

public class LoginHelper {
    /**
     * Defaults to true, and forceLogin defaults to false, so the one-argument constructor gives a
     * login that can be skipped.
     */
    private boolean cancelable = true;
    private String source;
    private boolean forceLogin;

    public LoginHelper(String source) {
        this.source = source;
    }

    public LoginHelper(String source, boolean forceLogin) {
        this.source = source;
        this.forceLogin = forceLogin;
    }

    public LoginHelper(String source, boolean forceLogin, boolean cancelable) {
        this.source = source;
        this.forceLogin = forceLogin;
        this.cancelable = cancelable;
    }

    public void login(Context context) {
        // A forced login offers no skip.
        ServiceLocator.get(LoginApi.class).preLogin(context, !forceLogin, source);
    }

    /**
     * Calls requireLogin with the source only, so forceLogin does not affect this path.
     */
    public void startQuickLogin(Context context) {
        ServiceLocator.get(LoginApi.class).requireLogin(context, source);
    }
}
