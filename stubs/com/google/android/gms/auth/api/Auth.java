/*
 * Plain stand-in for Auth of play-services-auth, not served by any registry here. The sign-in API
 * plugs into GoogleApiClient of the served play-services-base 8.4.0 (its client connects without
 * any service), but no Google account can sign in here: the sign-in screen closes at once and
 * every sign-in result is a failure. Written from how the app calls it.
 */
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.NoAccountSignInActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Auth {

    /**
     * For GoogleApiClient.Builder.addApi(GOOGLE_SIGN_IN_API, options).
     */
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>(
            "Auth.GOOGLE_SIGN_IN_API", new SignInClientBuilder(), new Api.zzc<SignInClient>());

    public static final GoogleSignInApi GoogleSignInApi = new NoAccountSignInApi();

    private Auth() {
    }

    private static final class NoAccountSignInApi implements GoogleSignInApi {

        /**
         * Opens the stand-in sign-in screen, which closes at once.
         */
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), NoAccountSignInActivity.class);
        }

        /**
         * Always a failed sign-in without an account.
         */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null,
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No Google account can sign in here"));
        }

        /**
         * Nobody is signed in, so signing out succeeds at once.
         */
        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
        }
    }

    private static final class SignInClientBuilder extends Api.zza<SignInClient, GoogleSignInOptions> {
        @Override
        public SignInClient zza(Context context, Looper looper, zzf clientSettings, GoogleSignInOptions options,
                                GoogleApiClient.ConnectionCallbacks callbacks,
                                GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new SignInClient(looper);
        }
    }

    /**
     * The sign-in API's client inside GoogleApiClient. It needs no service: connecting succeeds,
     * reported on the GoogleApiClient's thread as GoogleApiClient requires.
     */
    private static final class SignInClient implements Api.zzb {
        private final Handler mHandler;
        private volatile boolean mConnected;

        SignInClient(Looper looper) {
            mHandler = new Handler(looper);
        }

        // connect
        @Override
        public void zza(final GoogleApiClient.zza connectionCallback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnected = true;
                    connectionCallback.zza(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            });
        }

        @Override
        public void disconnect() {
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        // remote service of signed-in clients: this client asks for no sign-in
        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        // zzmE and zznb are asked by GoogleApiClient before connecting: this client needs neither
        // a signed-in account nor a service.
        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        // sign-in intent of signed-in clients
        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        // service binder: no remote calls go through this client
        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
