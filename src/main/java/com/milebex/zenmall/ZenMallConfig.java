package com.milebex.zenmall;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.mobileapptracker.MobileAppTracker;

/**
 * Build settings of the app.
 */
public class ZenMallConfig {

    /**
     * True for a debug build: Google Analytics then sends no hits (dry run) and Mobile App
     * Tracking marks its events as test events.
     */
    private static final boolean DEBUG = false;

    public static void setGADebugMode(Context context) {
        GoogleAnalytics.getInstance(context).setDryRun(DEBUG);
    }

    public static void setMATDebugModeIfNeeded(MobileAppTracker mobileAppTracker) {
        if (DEBUG) {
            mobileAppTracker.setDebugMode(true);
        }
    }

    /**
     * Base URL of the backend replacement that the API requests are sent to instead of the hosts
     * written in them, from the system property zenmall.api.url. Null or empty when unset: the
     * requests then go to their own URLs.
     */
    public static String getApiBaseUrl() {
        return System.getProperty("zenmall.api.url");
    }
}
