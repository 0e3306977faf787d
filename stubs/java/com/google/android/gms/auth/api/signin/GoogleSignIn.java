// Stand-in for Play services' GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** A result without an account (back pressed, no data) is a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(SignInStandInActivity.EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        // Display name and photo are always null here, unlike the real account, which carries the
        // requested basic profile.
        return Tasks.forResult(new GoogleSignInAccount(id,
                data.getStringExtra(SignInStandInActivity.EXTRA_ID_TOKEN),
                data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL), null, null));
    }
}
