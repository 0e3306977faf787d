package com.lanreza.starhalo.helper;

import android.content.Context;

import com.ixnobex.feature.base.publish.ServiceManager;
import com.ixnobex.login.api.LoginService;

public class LoginHelper {
    /**
     * Defaults are cancelable and not forced.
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

    public void startLogin(Context context) {
        ServiceManager.getService(LoginService.class).startLogin(context, forceLogin, source);
        // Cancelable is applied after each start.
        ServiceManager.getService(LoginService.class).setCancelable(cancelable);
    }

    public void startQuickLogin(Context context) {
        // Quick login ignores forceLogin.
        ServiceManager.getService(LoginService.class).startQuickLogin(context, source);
        ServiceManager.getService(LoginService.class).setCancelable(cancelable);
    }
}
