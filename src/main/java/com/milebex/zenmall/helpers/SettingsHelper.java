package com.milebex.zenmall.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences (the default SharedPreferences). Each key is always stored with the same
 * type, and read back with a default of that type.
 */
public class SettingsHelper {

    /**
     * What a sign-in stores to sign the user in again: the login, the MD5 password, the access
     * token with its expiry, and the social network and id of a social sign-in.
     */
    private static final String[] CREDENTIAL_KEYS = {
            "userEmail",
            "userPass",
            "accessToken",
            "token_expires_in",
            "auth_with_social_network",
            "social_id"
    };

    private final SharedPreferences mPreferences;

    public SettingsHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getSetting(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public int getSetting(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public long getSetting(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public boolean getSetting(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void updateSetting(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void updateSetting(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void updateSetting(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void updateSetting(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Removes the stored sign-in, so the next start shows the sign-in screen. The GCM
     * registration and the user's choices (sound, tooltips, rating) are kept.
     */
    public void clearCredentials() {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (String key : CREDENTIAL_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
