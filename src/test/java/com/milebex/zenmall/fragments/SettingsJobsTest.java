/*
 * Robolectric tests open the settings screen from the home drawer of a signed-in user. They cover
 * notification preferences, invitations and sharing, the about page and signing out. openSettings
 * builds the activity before each test and waits for the logout button, which marks that settings
 * are on screen. open() then switches to a sub-screen and waits for its fragment in the content
 * frame. Results are checked in the backend store under its monitor, in local settings through
 * SettingsHelper, and in the intents the activity started.
 */
package com.milebex.zenmall.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.FacebookActivity;
import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.activities.LauncherActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.dialogs.MyWebDialog;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.orm.HelperFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    private HomeActivity home;
    private SettingsHelper settings;

    @Before
    public void openSettings() throws Exception {
        app.signIn("anna@example.com", "secret1");
        settings = new SettingsHelper(app.app);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(DrawerActivity.SCREEN_SETTINGS + 1);
        // The logout button is taken as the sign that the drawer click has shown the settings
        // screen.
        app.waitFor(() -> home.findViewById(R.id.logout) != null);
    }

    private void open(int button, Class<?> screen) {
        home.findViewById(button).performClick();
        // isInstance lets one helper wait for whichever sub-screen class is passed in.
        app.waitFor(() -> screen.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
    }

    @Test
    public void job42_notificationSettingsLoadFromTheUserAndAreSaved() {
        open(R.id.btn_manage_notifications, NotificationsManagementFragment.class);
        SwitchCompat push = home.findViewById(R.id.btn_push_notifications);
        SwitchCompat sound = home.findViewById(R.id.btn_sound_push_notifications);
        SwitchCompat email = home.findViewById(R.id.btn_email_notifications);
        SwitchCompat discounts = home.findViewById(R.id.btn_discount_notifications);
        // All four switches start on, loaded from the signed-in user's stored settings.
        assertTrue(push.isChecked() && sound.isChecked() && email.isChecked() && discounts.isChecked());

        discounts.performClick();
        push.performClick(); // turning push off also silences it
        // The sound switch is checked before saving, so the push-sound coupling happens on the
        // screen itself.
        assertFalse(sound.isChecked());
        // android.R.id.button1 is the toolbar's save action; the toast and store values below
        // confirm the save.
        shadowOf(home).clickMenuItem(android.R.id.button1);
        app.waitFor(() -> "Account updated".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (app.store()) {
            Store.User anna = app.store().users.get(1001L);
            assertFalse(anna.isPushNotif);
            // The discount switch being off is stored as a promo value of 0.
            assertEquals(0, anna.newPromoNotif);
            assertEquals(3, anna.newPrivateMessageNotif);
        }
        // The sound choice is also kept on the device; reading it with true as the default means a
        // missing key would fail the check.
        assertFalse(settings.getSetting("push_sound_enable", true));
        // After a save the screen returns to the settings list.
        app.waitFor(() -> home.findViewById(R.id.logout) != null);
    }

    @Test
    public void job42_aSecondTapOnReadyOrLeavingBeforeTheAnswerSavesOnceAndKeepsSettings() {
        open(R.id.btn_manage_notifications, NotificationsManagementFragment.class);
        Menu menu = home.getToolbar().getMenu();
        menu.performIdentifierAction(android.R.id.button1, 0);
        menu.performIdentifierAction(android.R.id.button1, 0); // tapped twice before the answer
        app.waitFor(() -> home.findViewById(R.id.logout) != null);
        // A single toast after two taps shows the second tap sent no second save.
        assertEquals(1, ShadowToast.shownToastCount());

        open(R.id.btn_manage_notifications, NotificationsManagementFragment.class);
        home.findViewById(R.id.btn_discount_notifications).performClick();
        synchronized (app.store()) { // the answer comes after the screen has closed
            home.getToolbar().getMenu().performIdentifierAction(android.R.id.button1, 0);
            shadowOf(home).clickMenuItem(android.R.id.home); // up, before the answer
            // Holding the store's monitor delays the answer while the up press leaves the screen
            // and time advances.
            app.advance(1000);
        }
        // The toast still appears after the screen has closed, bringing the count to two.
        app.waitFor(() -> home.findViewById(R.id.logout) != null && ShadowToast.shownToastCount() == 2);
        synchronized (app.store()) {
            // The change made before leaving was saved on the server.
            assertEquals(0, app.store().users.get(1001L).newPromoNotif);
        }
    }

    @Test
    public void job45_inviteFriendsBySmsAndEmailAndShare() {
        String invitation = home.getString(R.string._invitation_text);
        home.findViewById(R.id.btn_send_invite_sms).performClick();
        Intent sms = app.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(invitation, sms.getStringExtra("sms_body"));

        home.findViewById(R.id.btn_send_invite_email).performClick();
        // The email invite starts wrapped in a chooser, so the actual send intent is read from its
        // EXTRA_INTENT.
        Intent email = app.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Join me on ZenMall", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(invitation, email.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.btn_share_with_twitter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyWebDialog tweet = (MyWebDialog) home.getSupportFragmentManager().findFragmentByTag("fragment_web_about");
        // The share-with-twitter button opens a web dialog whose page is SHARE_URL followed by the
        // URL-encoded invitation.
        assertEquals(MyWebDialog.SHARE_URL + Uri.encode(invitation), shadowOf((WebView) tweet.getView()).getLastLoadedUrl());

        // the Facebook share starts with its login for the publish permission
        home.findViewById(R.id.btn_share_with_facebook).performClick();
        assertEquals(FacebookActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void job46_aboutShowsTheVersionAndOpensPagesInACustomTab() {
        open(R.id.btn_service_about, AboutFragment.class);
        assertTrue(AppRule.texts(home).contains("Version 1.0"));
        int[] buttons = {R.id.btn_privacy_policy, R.id.btn_terms_of_use, R.id.btn_help};
        String[] pages = {"mob%20privacy%20policy.html", "mob%20terms%20of%20use.html", "mob%20Faq.html"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent tab = app.nextStarted();
            // Each button opens a page under the same storage path, with spaces encoded as %20,
            // and the session extra marks the intent as a Custom Tabs launch.
            assertEquals("https://storage.example/privacy/" + pages[i], tab.getDataString());
            assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        }
    }

    @Test
    public void job47_signOutClearsTheDeviceAndOpensTheLauncher() throws Exception {
        // A push id is registered on the server first, so sign-out can be checked for clearing it
        // there.
        assertEquals(200, app.call("PUT", "/api/v1/users/pushid", "{\"pushId\":\"gcm-1\"}"));
        settings.updateSetting("registration_id", "gcm-1");
        home.findViewById(R.id.logout).performClick();
        app.waitFor(home::isFinishing);
        synchronized (app.store()) {
            assertNull(app.store().users.get(1001L).pushId);
            // No token left in the store has 1001 as its first element, so the server holds no
            // token for the user.
            assertTrue(app.store().tokens.values().stream().noneMatch(t -> t[0] == 1001L));
        }
        assertSignedOut();
    }

    @Test
    public void job47_signOutClearsTheDeviceAlsoWhenTheCallFails() throws Exception {
        synchronized (app.store()) {
            app.store().tokens.clear(); // the server answers 401
        }
        home.findViewById(R.id.logout).performClick();
        app.waitFor(home::isFinishing);
        // Even when the server refuses the call, the local clean-up still happens.
        assertSignedOut();
    }

    private void assertSignedOut() throws Exception {
        assertEquals(LauncherActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        assertNull(Utils.getAccessToken());
        // All four settings must be empty strings; registration_id is read with default "x", so if
        // getSetting falls back to its default for a missing key, a removed key would give "x" and
        // fail.
        assertEquals("", settings.getSetting("userEmail", "") + settings.getSetting("userPass", "")
                + settings.getSetting("accessToken", "") + settings.getSetting("registration_id", "x"));
        // The cached user row must also be gone from the local database.
        assertNull(HelperFactory.getTCHelper(app.app).getUserDAO().queryForId(1001L));
    }
}
