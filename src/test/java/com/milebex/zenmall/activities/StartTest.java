/*
 * Checks what the launcher does at start with and without saved credentials. Without them it shows
 * the sign-in screen and starts nothing. With them it starts HomeActivity and finishes. The test
 * then runs the UpdateProfileService that the start queued, so a nickname changed in the Store and
 * a renewed token reach the app.
 */
package com.milebex.zenmall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.UpdateProfileService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void aNewUserSeesTheSignInScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The texts are compared in screen order, so a new or moved label fails this test.
        assertEquals(Arrays.asList("ZenMall", "VK", "Facebook", "Twitter", "Google", "Create account", "Sign in with e-mail"),
                AppRule.texts(launcher));
        assertNull(app.nextStarted());
    }

    /** Job 1: a signed-in start opens the stream, signs in again in the background and renews the token. */
    @Test
    public void aSignedInStartOpensTheStreamAndRefreshesProfileAndToken() throws Exception {
        app.signIn("anna@example.com", "secret1");
        SettingsHelper settings = new SettingsHelper(app.app);
        String oldToken = settings.getSetting("accessToken", "");
        // One hour ahead (3,600,000 ms) falls inside the window in which the app renews the token.
        settings.updateSetting("token_expires_in", new Date().getTime() + 3600_000L); // expires within a day
        synchronized (app.store()) { // the profile was changed elsewhere
            Store.User anna = app.store().userByEmail("anna@example.com");
            anna.nickname = "Anna K";
            // A later modifyDate marks the backend's profile as newer than the app's copy.
            anna.modifyDate += 1000;
        }
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = app.nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The home screen counts as filled once it shows more than five texts.
        app.waitFor(() -> AppRule.texts(home).size() > 5);

        Intent service = shadowOf(app.app).getNextStartedService();
        // Robolectric does not run started services by itself, so the queued intent is built into
        // the service and given one start command (flags 0, start id 1).
        Robolectric.buildService(UpdateProfileService.class, service).create().startCommand(0, 1);
        TextView nickname = (TextView) home.findViewById(R.id.user_nickname);
        // The wait needs both results: the new nickname on screen and an in-memory token that
        // differs from the old one.
        app.waitFor(() -> nickname.getText().toString().equals("Anna K") && !oldToken.equals(Utils.getAccessToken()));
        String token = settings.getSetting("accessToken", "");
        assertEquals(token, Utils.getAccessToken());
        // The renewed expiry must lie more than 29 days ahead, that is now plus 29 × 86,400,000
        // ms.
        assertTrue(settings.getSetting("token_expires_in", 0L) > new Date().getTime() + 29 * 24 * 3600_000L);
        assertEquals("Anna K", HelperFactory.getTCHelper(app.app).getUserDAO().getUserByLogin("anna@example.com").getNickname());
        synchronized (app.store()) {
            assertEquals(1001, app.store().tokens.get(token)[0]);
        }
    }
}
