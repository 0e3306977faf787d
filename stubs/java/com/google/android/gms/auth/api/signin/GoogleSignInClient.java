// Stand-in for Play services' GoogleSignInClient: its sign-in intent opens SignInStandInActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Passes only the email flag; the server client id is dropped.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInStandInActivity.class);
        intent.putExtra(SignInStandInActivity.EXTRA_EMAIL, options.email);
        return intent;
    }
}
