/*
 * Sends each log call to the tracker given at construction as a single Analytics event hit, built
 * from its category, action and label.
 */
package com.milebex.zenmall.helpers;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Reports failures to Google Analytics as events.
 */
public class Logger {

    private final Tracker mTracker;

    public Logger(Tracker tracker) {
        mTracker = tracker;
    }

    public void log(String category, String action, String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
