/*
 * Holds shared constant values: a placeholder photo URL, state and extra keys, activity request
 * codes and the VK permission scope list; the private constructor blocks instances.
 */
package com.milebex.zenmall.helpers;

public class Constants {

    private Constants() {
        // No instances
    }

    public static final String NO_PHOTO_URL = "http://images.example/ic_user_nophoto.png";

    public static final String GRID_STATE = "grid_state";
    public static final String DELETED_PUB_ID = "com.milebex.zenmall.deleted_pub_id";

    public static final int RC_SIGN_IN = 9001;

    public static final int REQUEST_NATIVE_REGISTRATION  = 2002;

    public static String[] VK_SCOPE = new String[]{
            "email",
            "friends"
    };

}
