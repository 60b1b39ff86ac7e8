package com.milebex.zenmall.services;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

/**
 * Backs every SpiceManager that names this service class.
 */
public class ZenSpiceService extends JacksonSpringAndroidSpiceService {
    @Override
    public int getThreadCount() {
        // At most two requests run at the same time.
        return 2;
    }
}
