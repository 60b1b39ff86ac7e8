package com.milebex.zenmall.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;

import org.robolectric.Robolectric;

/** How the cart and order tests start: the home screen, then a drawer row. */
final class OrderViews {

    /** Starts the home screen and picks a drawer row (a DrawerActivity SCREEN_*). */
    static HomeActivity openFromDrawer(AppRule app, int screen) {
        // as on Android, the shown screen's window is visible and focused (the city suggestions need both)
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true).get();
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(screen + 1);
        app.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return home;
    }
}
