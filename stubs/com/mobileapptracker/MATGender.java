/*
 * Plain stand-in for MATGender of MobileAppTracker (com.mobileapptracker), an install-tracking SDK
 * not served by any registry here.
 */
package com.mobileapptracker;

public enum MATGender {
    MALE,
    FEMALE
}
