/*
 * Part of the plain stand-in for play-services-auth (not served by any registry here): the screen
 * the sign-in intent opens. No Google account can sign in here, so it closes at once and the
 * caller gets a failed sign-in. Needs an <activity> entry in the app manifest.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class NoAccountSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
