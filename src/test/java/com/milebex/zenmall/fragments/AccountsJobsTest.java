/*
 * Exercises AccountsManagementFragment inside HomeActivity. It covers linking and unlinking
 * Twitter, VK and Facebook, unlinking after the e-mail changed on the backend, and deactivating
 * the account. Each test signs in as user 1001 before openAccounts. openAccounts reaches the
 * fragment through the drawer and the manage-accounts button and keeps both the activity and the
 * fragment in fields. linked() reads that user's links from the Store under its monitor, so the
 * tests can wait for a link to appear or go.
 */
package com.milebex.zenmall.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.activities.LauncherActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.dialogs.MyWebDialog;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.orm.HelperFactory;
import com.vk.sdk.api.VKError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    private HomeActivity home;
    private AccountsManagementFragment accounts;

    private void openAccounts() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(DrawerActivity.SCREEN_SETTINGS + 1);
        // Each wait ends when the next screen's view exists, so the click that follows finds it.
        app.waitFor(() -> home.findViewById(R.id.btn_manage_accounts) != null);
        home.findViewById(R.id.btn_manage_accounts).performClick();
        app.waitFor(() -> home.findViewById(R.id.deactivate_account) != null);
        accounts = (AccountsManagementFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Store.Social linked(int net) {
        synchronized (app.store()) {
            // Returns the first link of the given network, or null when there is none. The tests
            // use 1 for VK, 2 for Facebook and 3 for Twitter.
            return app.store().users.get(1001L).authIds.stream().filter(s -> s.socialNet == net).findFirst().orElse(null);
        }
    }

    /** The account the VK and Facebook login callbacks hand on. */
    private static SocialAccount answer(int net, String id) {
        SocialAccount account = new SocialAccount();
        account.setSocialNet(net);
        account.setSocialId(id);
        account.setNickname("Anna");
        return account;
    }

    @Test
    public void job43_linkAndUnlinkSocialAccounts() throws Exception {
        app.signIn("anna@example.com", "secret1");
        openAccounts();
        SwitchCompat twitter = home.findViewById(R.id.tw_checkbox);
        twitter.performClick();
        // Idling the main looper lets the Twitter dialog that the click opened come up.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(twitter.isChecked()); // until Twitter answers
        WebView page = (WebView) home.getSupportFragmentManager().findFragmentByTag("fragment_web_network").getView();
        // Giving the callback URL to the dialog's WebViewClient stands for Twitter's answer, with
        // user id 777.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, MyWebDialog.CALLBACK_URL + "?user_id=777&screen_name=anna&oauth_token=t");
        app.waitFor(() -> linked(3) != null);
        // VK and Facebook answer through their SDKs' callbacks, which end in onSocialDataRetrieve
        SwitchCompat vk = home.findViewById(R.id.vk_checkbox);
        vk.performClick();
        Intent vkLogin = shadowOf(home).getNextStartedActivity(); // VKSdk.login(activity): the result comes to home
        // The VK_CANCELED error goes into the extra as a registered object, the shape in which
        // VK's login screen reports a cancel.
        Intent cancel = new Intent().putExtra("vk_extra_error_id", new VKError(VKError.VK_CANCELED).registerObject());
        shadowOf(home).receiveResult(vkLogin, Activity.RESULT_CANCELED, cancel); // as VK's login screen answers a cancel
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The second tap is answered by calling onSocialDataRetrieve directly, as the VK success
        // callback would.
        vk.performClick();
        accounts.onSocialDataRetrieve(answer(1, "vk-5"));
        app.waitFor(() -> linked(1) != null);
        SwitchCompat facebook = home.findViewById(R.id.fb_checkbox);
        facebook.performClick();
        accounts.onSocialDataRetrieve(answer(2, "fb-9"));
        app.waitFor(() -> linked(2) != null);
        assertEquals("777", linked(3).socialId);
        // All three switches end up on after their answers.
        assertTrue(twitter.isChecked() && vk.isChecked() && facebook.isChecked());
        assertNull(ShadowToast.getTextOfLatestToast()); // no unlink was sent on the way

        // Tapping a switch that is on unlinks only that network.
        twitter.performClick();
        app.waitFor(() -> linked(3) == null);
        assertTrue(linked(1) != null && linked(2) != null);
    }

    @Test
    public void job43_unlinkingWhenTheEmailChangedElsewhereSignsInAgain() throws Exception {
        app.signIn("anna@example.com", "secret1");
        // VK was linked on another device, and the email changed there later
        assertEquals(200, app.call("POST", "/api/v1/users/merge", "{\"socialNet\":1,\"socialId\":\"vk-5\"}"));
        // Signing in again makes the app see the VK link. After that the e-mail is changed in the
        // Store only, so the app still has the old one.
        app.signIn("anna@example.com", "secret1");
        synchronized (app.store()) {
            app.store().users.get(1001L).email = "anya@example.com";
        }
        openAccounts();
        SwitchCompat vk = home.findViewById(R.id.vk_checkbox);
        assertTrue(vk.isChecked());
        vk.performClick();
        SettingsHelper settings = new SettingsHelper(app.app);
        // The unlink ends in a new sign-in. The wait ends when the stored token is set and differs
        // from what Utils.getAccessToken returns at that moment.
        app.waitFor(() -> settings.getSetting("accessToken", "").length() > 0
                && !settings.getSetting("accessToken", "").equals(Utils.getAccessToken()));
        assertNull(linked(1));
        // The app now holds the backend's new e-mail and the same password hash.
        assertEquals("anya@example.com", settings.getSetting("userEmail", ""));
        assertEquals(Utils.getMD5String("secret1"), settings.getSetting("userPass", ""));
        // The local user row 1001 carries the new e-mail as well.
        assertEquals("anya@example.com", HelperFactory.getTCHelper(app.app).getUserDAO().queryForId(1001L).getEmail());
        synchronized (app.store()) {
            assertEquals(1001L, app.store().tokens.get(settings.getSetting("accessToken", ""))[0]);
        }
    }

    @Test
    public void job44_deactivateMyAccount() throws Exception {
        app.signIn("anna@example.com", "secret1");
        openAccounts();
        home.findViewById(R.id.deactivate_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.edit_field);
        // Confirming with an empty field sets an error on it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Enter your password", password.getError().toString());
        password.setText("secret1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(home::isFinishing);

        synchronized (app.store()) {
            // The backend removed user 1001.
            assertNull(app.store().users.get(1001L));
        }
        assertEquals(LauncherActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        assertNull(Utils.getAccessToken());
        SettingsHelper settings = new SettingsHelper(app.app);
        // The three settings are joined so one assertion checks them all. Because registration_id
        // defaults to "x", passing means it was stored empty rather than left unset.
        assertEquals("", settings.getSetting("userEmail", "") + settings.getSetting("accessToken", "")
                + settings.getSetting("registration_id", "x"));
        // The local user row is gone too.
        assertNull(HelperFactory.getTCHelper(app.app).getUserDAO().queryForId(1001L));
    }
}
