// Stand-in for the Facebook SDK's LoginButton. No Facebook app or server is here: a click signs in
// one plain local account (an id and token made on this device) and hands it to the registered
// callbacks, as the SDK would after its login screen.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
    private final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<>();
    private final List<CallbackManager> managers = new ArrayList<>();
    private Fragment fragment;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        managers.add(callbackManager);
        callbacks.add(callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        int i = managers.indexOf(callbackManager);
        if (i >= 0) {
            managers.remove(i);
            callbacks.remove(i);
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            String userId = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
            token = new AccessToken(UUID.randomUUID().toString(), userId);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(userId, null, null, null, null, null));
        }
        LoginResult result = new LoginResult(token);
        for (FacebookCallback<LoginResult> callback : new ArrayList<>(callbacks)) {
            callback.onSuccess(result);
        }
        return handled;
    }
}
