/*
 * Re-authenticates the saved user in the background, then syncs the local profile, refreshes the
 * access token when it is near expiry, updates the GCM registration and records the login in
 * analytics. onCreate starts the SpiceManager and fetches the tracker, and onStartCommand then
 * starts a thread that builds a User from the intent extras and saved settings and queues an
 * AuthRequest. AuthRequestListener drives the rest: on success it updates the local database and
 * posts the user on EventBus when its modify date changed, then runs checkToken,
 * updateGCMRegistrationId and trackAutoLogin in that order. Every path through the auth and token
 * requests ends in stopSelf, and onDestroy stops the SpiceManager.
 */
package com.milebex.zenmall.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.ZenMallApp;
import com.milebex.zenmall.gcm.GcmRecorder;
import com.milebex.zenmall.helpers.Logger;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Attachment;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.models.TokenResponse;
import com.milebex.zenmall.services.requests.AuthRequest;
import com.milebex.zenmall.services.requests.TokenRequest;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;

import org.springframework.web.client.HttpStatusCodeException;

public class UpdateProfileService extends Service {

    /**
     * Requests run on ZenSpiceService's worker pool; the manager must be started (onCreate) before
     * execute is called.
     */
    private SpiceManager mServiceManager = new SpiceManager(ZenSpiceService.class);
    /**
     * Assigned in onStartCommand, not onCreate, so it stays null until a start command with a
     * non-null intent arrives; both listeners read it.
     */
    private SettingsHelper mSettings;
    private Tracker mGoogleTracker;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Without an intent there are no credentials, so no work starts and the superclass result
        // is returned.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        mSettings = new SettingsHelper(this);

        // This thread only builds the User and queues the request; the network call itself runs
        // through the SpiceManager.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startAuthorizationProcess(intent);

            }
        }).start();

        // If the process is killed, the system does not restart the service on its own; a new
        // start intent is needed.
        return START_NOT_STICKY;
    }

    /**
     * The intent must carry extras; a missing "userEmail" or "userPass" key leaves that field
     * null.
     */
    private void startAuthorizationProcess(Intent intent) {
        Bundle extras = intent.getExtras();
        String userEmail = extras.getString("userEmail");
        String userPassword = extras.getString("userPass");

        User user = new User(userEmail, userPassword);
        // An empty string is sent when no push registration id has been saved yet.
        user.setPushId(mSettings.getSetting("registration_id", ""));
        user.setCurrentLangCode(Locale.getDefault().getLanguage());
        user.setDeviceId(Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        // 0 is the default when no social network is saved, and trackAutoLogin reports that case
        // as a native login.
        user.setSocialNet(mSettings.getSetting("auth_with_social_network", 0));
        user.socialId = mSettings.getSetting("social_id", null);
        AuthRequest authRequest = new AuthRequest(user);
        mServiceManager.execute(authRequest, new AuthRequestListener());
    }

    /**
     * Passes the shared tracker to the recorder before asking it to update the registration.
     */
    private void updateGCMRegistrationId() {
        GcmRecorder recorder = new GcmRecorder(this);
        recorder.setGoogleTracker(mGoogleTracker);
        recorder.updateRegistrationIdIfNeeded();
    }

    /**
     * The service only supports being started; any bind attempt throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // onCreate runs before the first onStartCommand, so the manager is started and the tracker
        // is set before any request is queued.
        super.onCreate();
        mServiceManager.start(this);
        mGoogleTracker = ((ZenMallApp) getApplication()).getGoogleTracker();
    }

    @Override
    public void onDestroy() {
        mServiceManager.shouldStop();
        super.onDestroy();
    }

    private class AuthRequestListener implements RequestListener<User> {
        @Override
        public void onRequestFailure(SpiceException e) {
            loggingFailure("auth_request_error", e);
            stopSelf();
        }

        @Override
        public void onRequestSuccess(User user) {
            // If no local user matches the saved email, the service stops before the token check,
            // the GCM update and tracking.
            try {
                // The local user is looked up by the email saved in settings, not by the email
                // from the intent.
                String email = mSettings.getSetting("userEmail", "");
                User localUserInstance = HelperFactory.getTCHelper(getApplicationContext()).getUserDAO().getUserByLogin(email);
                if (localUserInstance == null) {
                    stopSelf();
                    return;
                }
                // The local row is overwritten with the user returned by the server.
                HelperFactory.getTCHelper(getApplicationContext()).getUserDAO().update(user);

                if (!user.getAuthIds().isEmpty()) {
                    HelperFactory.getTCHelper(getApplicationContext()).getUserDAO().saveSocialAccounts(user.getAuthIds());
                }

                // Dates are compared in epoch milliseconds. When the server copy changed but its
                // small avatar URL is the same, the old cached images are evicted so a new picture
                // behind the same URL is not served from cache.
                if (user.getModifyDate().getTime() != localUserInstance.getModifyDate().getTime()) {
                    if (localUserInstance.getAvatarUrl(Attachment.ImageSize.SMALL)
                            .equals(user.getAvatarUrl(Attachment.ImageSize.SMALL))) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        Utils.removeOldImagesFromCache(localUserInstance.getAvatarUrl(false), imageLoader);
                    }
                    // Subscribers receive the updated User only when the modify date differs.
                    EventBus.getDefault().post(user);
                }
            } catch (SQLException e) {
                // A database error is only printed; the token check, GCM update and tracking still
                // run.
                e.printStackTrace();
            }

            checkToken(user);

            updateGCMRegistrationId();

            trackAutoLogin();
        }

        private void trackAutoLogin() {
            // 0 is tracked as a native login and 1 to 4 map to the four social labels; any other
            // nonzero value sends a null label.
            int socialNetId = mSettings.getSetting("auth_with_social_network", 0);
            if (socialNetId == 0) {
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_auth))
                        .setAction("login")
                        .setLabel("native_login_success")
                        .build());
            } else {
                String auth_social_network = null;
                switch (socialNetId) {
                    case 1:
                        auth_social_network = "vk_login_success";
                        break;
                    case 2:
                        auth_social_network = "fb_login_success";
                        break;
                    case 3:
                        auth_social_network = "tw_login_success";
                        break;
                    case 4:
                        auth_social_network = "gp_login_success";
                        break;
                }
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_auth))
                        .setAction("login")
                        .setLabel(auth_social_network)
                        .build());
            }
        }
    }

    private void loggingFailure(String label, SpiceException e) {
        // Only HTTP status errors are logged, with their response body; any other cause produces
        // no log and no analytics event.
        if (e.getCause() instanceof HttpStatusCodeException) {
            HttpStatusCodeException httpException = (HttpStatusCodeException) e.getCause();
            String errorBody = httpException.getResponseBodyAsString();
            Log.e("ZenMall", label + ": " + errorBody);

            Logger logger = new Logger(mGoogleTracker);
            logger.log(getString(R.string.ga_category_errors), "profile_update", label + ": " + errorBody);
        }
    }

    private void checkToken(final User user) {
        Date currentDate = new Date();
        // With no stored expiry, the default is the current time, so the refresh branch is taken.
        Date expiresDate = new Date(mSettings.getSetting("token_expires_in", currentDate.getTime()));

        // A refresh starts once less than a day remains. Example: expiry 20 h away gives expiry
        // minus 24 h = 4 h ago, which is <= now, so it refreshes; expiry 30 h away gives 6 h
        // ahead, so the service stops.
        if ((expiresDate.getTime() - getOneDayInMillis()) <= currentDate.getTime()) {
            updateAccessToken(user);
        } else {
            stopSelf();
        }
    }

    private long getOneDayInMillis() {
        return DateUtils.DAY_IN_MILLIS;
    }

    private void updateAccessToken(User user) {
        // The credentials come from the User returned by authentication.
        TokenRequest tokenRequest = new TokenRequest(user.getEmail(), user.getPassword());
        mServiceManager.execute(tokenRequest, new RequestListener<TokenResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                loggingFailure("update_token_error", e);
                stopSelf();
            }

            @Override
            public void onRequestSuccess(TokenResponse tokenResponse) {
                mSettings.updateSetting("accessToken", tokenResponse.accessToken);
                // expiresIn is in seconds and is stored as an absolute epoch time in ms for
                // checkToken; e.g. 3600 gives now + 3,600,000.
                mSettings.updateSetting("token_expires_in", new Date().getTime() + tokenResponse.expiresIn * 1000L);
                Utils.setAccessToken(tokenResponse.accessToken);
                stopSelf();
            }
        });
    }
}
