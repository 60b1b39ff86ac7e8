/*
 * Gets a Google Cloud Messaging registration id for the device and keeps it in settings together
 * with the app version code it was obtained under. Both public entry points run the same check:
 * Play Services must be available, then the stored id is read. A stored id saved under a different
 * version code is treated as missing and sets mAppVersionIsChanged. A missing id starts a
 * background registration that stores the new id and, after a version change, sends it to the
 * server and writes it to the local user record. mGCMRegistrationId is shared by the calling
 * thread, the background task and the request listener.
 */
package com.milebex.zenmall.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.helpers.Logger;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.ZenSpiceService;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.UpdatePushIdRequest;

import java.io.IOException;
import java.sql.SQLException;

public class GcmRecorder {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private final Context mContext;
    /**
     * Holds the id last read from settings or returned by registration; an empty string means no
     * usable id.
     */
    private String mGCMRegistrationId = null;

    /**
     * Set when a stored id was dropped because the version code changed; the background task reads
     * it to decide whether the server must be told about the new id.
     */
    private boolean mAppVersionIsChanged = false;

    private Tracker mGoogleTracker;

    public GcmRecorder(Context context) {
        mContext = context;
    }

    /**
     * With a null activity, a recoverable Play Services problem is reported as a toast (update
     * required) or an analytics log entry.
     */
    public void updateRegistrationIdIfNeeded(){
        checkGCMRegistrationId(null);
    }

    /**
     * With a non-null activity, a recoverable Play Services problem is neither toasted nor logged;
     * the method returns without registering.
     */
    public void requestRegistrationId(Activity from) {
        checkGCMRegistrationId(from);
    }

    /**
     * getRegIdFromSettings returns either a non-empty id or "", never null, so isEmpty covers both
     * a missing id and a version change.
     */
    private void checkGCMRegistrationId(Activity fromActivity) {
        if (isPlayServicesAvailable(fromActivity)) {
            mGCMRegistrationId = getRegIdFromSettings(mContext);

            if (mGCMRegistrationId.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i("ZenMall", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Returns true only for SUCCESS; every other code returns false, after a toast, log entry or
     * nothing, depending on the error and on whether an activity was given.
     */
    private boolean isPlayServicesAvailable(Activity from) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        boolean resultValue = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                if (from == null) {
                    switch (resultCode) {
                        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                            Toast.makeText(mContext, mContext.getString(R.string.common_google_play_services_update_text), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            // Any recoverable code other than an update request goes to analytics
                            // through the tracker set by setGoogleTracker.
                            Logger logger = new Logger(mGoogleTracker);
                            logger.log(mContext.getString(R.string.ga_category_errors), "gcm_registration",
                                    GooglePlayServicesUtil.getErrorString(resultCode));
                    }
                }
            } else {
                // Errors the user cannot resolve are only written to logcat.
                Log.i("ZenMall", "This device is not supported.");
            }
            resultValue = false;
        }
        return resultValue;
    }

    /**
     * Saving the version code with the id lets getRegIdFromSettings detect a later app update.
     */
    private void storeRegistrationId(String rId) {
        final int appVersion = getAppVersion(mContext);
        Log.i("ZenMall", "Saving regId on app version " + appVersion);

        SettingsHelper settings = new SettingsHelper(mContext);
        settings.updateSetting("registration_id", rId);
        settings.updateSetting("appVersion", appVersion);
    }

    /**
     * The app's own package is always installed, so the NameNotFoundException branch is rethrown
     * unchecked rather than handled.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private String getRegIdFromSettings(Context context) {
        SettingsHelper settings = new SettingsHelper(context);
        String regId = settings.getSetting("registration_id", "");
        if (TextUtils.isEmpty(regId)) {
            Log.i("ZenMall", "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = settings.getSetting("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // The MIN_VALUE default makes an id saved without a version mismatch any normal version
        // code, so it is discarded too.
        if (registeredVersion != currentVersion) {
            // Recorded so that the id obtained by the following registration is also pushed to the
            // server.
            mAppVersionIsChanged = true;

            Log.i("ZenMall", "App version changed.");
            return "";
        }
        return regId;
    }

    private void registerInBackground() {
        // gcm.register blocks on the network, so it runs on an AsyncTask worker thread instead of
        // the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
                    // The new id is written to the shared field first, because storeRegistrationId
                    // and updatePushId both read it from there.
                    mGCMRegistrationId = gcm.register(mContext.getString(R.string.app_sender_id));
                    msg = "Device registered, registration ID=" + mGCMRegistrationId;
                    storeRegistrationId(mGCMRegistrationId);

                    // update user profile
                    if (mAppVersionIsChanged){
                        // Only a replacement after an app update reaches the server here; a first
                        // registration with no stored id does not call updatePushId.
                        updatePushId();
                    }
                } catch (IOException ex) {
                    // Nothing is stored on failure, so the next check finds no usable id and tries
                    // to register again.
                    msg = "register_gcm_error: " + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Uses its own SpiceManager started on mContext; both callbacks call shouldStop, so the
     * manager lives only for this one request.
     */
    private void updatePushId() {
        UpdatePushIdRequest request = new UpdatePushIdRequest(mGCMRegistrationId, mContext);
        final SpiceManager spiceManager = new SpiceManager(ZenSpiceService.class);
        spiceManager.start(mContext);
        spiceManager.execute(request, new RequestListener<MessageResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.e("ZenMall", "Update user profile for new GCM Registration Id failed");
                spiceManager.shouldStop();
            }

            @Override
            public void onRequestSuccess(MessageResponse result) {
                // On success the local user is looked up by the email kept in settings and saved
                // with the new push id; a database error is only printed.
                try {
                    SettingsHelper settingsHelper = new SettingsHelper(mContext);
                    String userEmail = settingsHelper.getSetting("userEmail", "");
                    User user = HelperFactory.getTCHelper(mContext).getUserDAO().getUserByLogin(userEmail);
                    user.setPushId(mGCMRegistrationId);
                    HelperFactory.getTCHelper(mContext).getUserDAO().update(user);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                Log.d("ZenMall", "Update user profile for new GCM Registration Id complete");
                spiceManager.shouldStop();
            }
        });
    }

    /**
     * The tracker is used only when isPlayServicesAvailable logs a recoverable error.
     */
    public void setGoogleTracker(Tracker googleTracker) {
        mGoogleTracker = googleTracker;
    }
}
