// Stand-in for Play services' sign-in screen: no Google account service is here, so it signs in one
// plain local account (an id and token made on this device) and returns it at once.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInStandInActivity extends Activity {
    static final String EXTRA_ID = "standin.google.id";
    static final String EXTRA_ID_TOKEN = "standin.google.id_token";
    static final String EXTRA_EMAIL = "standin.google.email";
    private static String localId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (localId == null) {
            localId = UUID.randomUUID().toString().replace("-", "").substring(0, 21);
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_ID, localId);
        result.putExtra(EXTRA_ID_TOKEN, UUID.randomUUID().toString());
        if (getIntent().getBooleanExtra(EXTRA_EMAIL, false)) {
            result.putExtra(EXTRA_EMAIL, localId + "@local.invalid");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
