/*
 * Plain stand-in for the GoogleSignInApi interface of play-services-auth, not served by any
 * registry here (the served 8.4.0 jars hold GoogleSignInOptions/Result/Account but not this). See
 * Auth for how it behaves.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);
}
