/*
 * Plain stand-in for MATEvent of MobileAppTracker (com.mobileapptracker), an install-tracking SDK
 * not served by any registry here: an event name with up to three attributes, sent nowhere.
 */
package com.mobileapptracker;

public class MATEvent {
    private final String mEventName;
    private String mAttribute1;
    private String mAttribute2;
    private String mAttribute3;

    public MATEvent(String eventName) {
        mEventName = eventName;
    }

    public MATEvent withAttribute1(String value) {
        mAttribute1 = value;
        return this;
    }

    public MATEvent withAttribute2(String value) {
        mAttribute2 = value;
        return this;
    }

    public MATEvent withAttribute3(String value) {
        mAttribute3 = value;
        return this;
    }
}
