package com.milebex.zenmall;

import android.support.customtabs.CustomTabsClient;

/**
 * Told by ChromeTabsServiceConnection when the Custom Tabs service connects or disconnects.
 */
public interface ServiceConnectionCallback {

    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
