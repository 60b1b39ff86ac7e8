/*
 * Static access point to the database helper singleton. setTCHelper caches it here, getTCHelper
 * falls back to TCDatabaseHelper.getHelper when nothing is cached, and releaseHelpers closes and
 * forgets it.
 */
package com.milebex.zenmall.orm;

import android.content.Context;

public class HelperFactory {

    private static TCDatabaseHelper databaseHelper = null;

    public static TCDatabaseHelper getTCHelper(Context context) {
        return databaseHelper == null ? TCDatabaseHelper.getHelper(context) : databaseHelper;
    }

    public static void setTCHelper(Context context) {
        databaseHelper = TCDatabaseHelper.getHelper(context);
    }

    public static void releaseHelpers() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

}
