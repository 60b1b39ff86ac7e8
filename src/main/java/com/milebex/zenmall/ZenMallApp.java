package com.milebex.zenmall;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.milebex.zenmall.orm.HelperFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vk.sdk.VKSdk;

/**
 * Sets up what every screen takes as ready: the image loader, the database helper and the VK
 * and Facebook SDKs (their app ids come from res/values/sdk.xml), and holds the analytics
 * tracker.
 */
public class ZenMallApp extends Application {

    private static final String GA_TRACKING_ID = "UA-00000000-1";

    private Tracker mGoogleTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader();
        HelperFactory.setTCHelper(getApplicationContext());

        // Reads the integer resource com_vk_sdk_AppId; must be called from Application.onCreate.
        VKSdk.initialize(this);
        // Reads the application id from the manifest meta-data com.facebook.sdk.ApplicationId.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        HelperFactory.releaseHelpers();
        super.onTerminate();
    }

    /**
     * Images are kept in memory and on disk; Utils.removeOldImagesFromCache drops a changed one.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The app's one tracker, made on first use.
     */
    public synchronized Tracker getGoogleTracker() {
        if (mGoogleTracker == null) {
            mGoogleTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return mGoogleTracker;
    }
}
