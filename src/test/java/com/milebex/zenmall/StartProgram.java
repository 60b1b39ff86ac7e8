package com.milebex.zenmall;

import com.milebex.zenmall.activities.LauncherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the backend replacement on a free port, the app pointed at it, and
 * the program started as Android starts it (the launcher, LauncherActivity) inside Robolectric.
 * Prints what the screen shows. Not one of the tests (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void start() {
        System.out.println("Backend replacement at " + app.backend.baseUrl());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        app.waitFor(() -> true);
        System.out.println("Screen " + launcher.getClass().getSimpleName() + ":");
        for (String text : AppRule.texts(launcher)) {
            System.out.println("  " + text);
        }
    }
}
