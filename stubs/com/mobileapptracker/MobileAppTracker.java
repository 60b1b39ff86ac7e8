/*
 * Plain stand-in for MobileAppTracker (com.mobileapptracker), an install-tracking SDK not served by
 * any registry here. It accepts the calls and sends nothing. Written from how the app calls it.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker sInstance;

    private MobileAppTracker() {
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        if (sInstance == null) {
            sInstance = new MobileAppTracker();
        }
    }

    /**
     * Null until init has been called.
     */
    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void measureSession() {
    }

    public void measureEvent(String eventName) {
    }

    public void measureEvent(MATEvent event) {
    }

    public void setReferralSources(Activity activity) {
    }

    public void setExistingUser(boolean existingUser) {
    }

    public void setAndroidId(String androidId) {
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTrackingEnabled) {
    }

    public void setUserId(String userId) {
    }

    public void setUserName(String userName) {
    }

    public void setUserEmail(String userEmail) {
    }

    public void setGender(MATGender gender) {
    }

    public void setFacebookUserId(String userId) {
    }

    public void setTwitterUserId(String userId) {
    }

    public void setGoogleUserId(String userId) {
    }
}
