/*
 * Drives LauncherActivity through sign-in by e-mail, by VK, Facebook, Google and Twitter, and
 * through password recovery. It checks the screen, the stored settings, the app's local user DAO
 * and the backend replacement's Store. Each test builds a fresh launcher with start(). The
 * launcher's views are children of a ViewAnimator whose index shownChild reads: 0 is the start, 1
 * the e-mail form, 2 recovery and 3 Twitter's e-mail and password step, as the assertions use
 * them. Results are checked after app.waitFor lets the background calls finish, and Store fields
 * are read while holding the Store's monitor. Analytics hits are matched in the GAv4 debug log
 * that setUp makes loggable.
 */
package com.milebex.zenmall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.fragments.dialogs.MyWebDialog;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.orm.UserDAO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store;

/** Jobs 2, 3, 5-9: signing in on LauncherActivity by e-mail or a social network, and password recovery. */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Reads back what the app stored (token, password hash, e-mail, social ids) for the
     * assertions; a new one is made for each test in setUp.
     */
    private SettingsHelper mSettings;

    @Before
    public void setUp() {
        mSettings = new SettingsHelper(app.app);
        ShadowLog.setLoggable("GAv4", Log.DEBUG); // analytics hits are logged, then kept (no network here)
    }

    @Test
    public void signInWithEmailStoresTheTokenAndOpensTheTutorial() throws Exception {
        LauncherActivity launcher = start();
        click(launcher, R.id.signin_label);
        // Tapping the sign-in label moves the animator from the start view (0) to the e-mail form
        // (1).
        assertEquals(1, shownChild(launcher));
        field(launcher, R.id.email).setText("anna@example.com");
        field(launcher, R.id.password).setText("secret1");
        // The form is sent by the keyboard's GO action rather than the button, and the test
        // expects the same finished sign-in as with the button.
        field(launcher, R.id.password).onEditorAction(EditorInfo.IME_ACTION_GO);

        // The launcher finishing marks the end of sign-in, so the started activity and the stored
        // data are only checked after it.
        app.waitFor(launcher::isFinishing);
        assertEquals(TutorialActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // The app stores the MD5 of the password, not the password, so the comparison goes through
        // the app's own Utils.getMD5String.
        assertEquals(Utils.getMD5String("secret1"), mSettings.getSetting("userPass", ""));
        assertEquals("Anna", dao().getUserByLogin("anna@example.com").getNickname());
        synchronized (app.store()) {
            // The Store maps each issued token to an array whose first element is a user id, and
            // 1001 is the account of that e-mail.
            assertEquals(1001, app.store().tokens.get(mSettings.getSetting("accessToken", ""))[0]);
        }
        app.waitFor(() -> analyticsLabels().contains("native_login_success"));
    }

    @Test
    public void signInShowsFieldErrorsAndTheBackendsMessage() {
        LauncherActivity launcher = start();
        click(launcher, R.id.signin_label);
        click(launcher, R.id.login_button);
        // An empty form puts an error string on each empty field.
        assertEquals(launcher.getString(R.string._input_your_email), field(launcher, R.id.email).getError());
        assertEquals(launcher.getString(R.string._input_password), field(launcher, R.id.password).getError());

        field(launcher, R.id.email).setText("anna@example.com");
        field(launcher, R.id.password).setText("wrong");
        click(launcher, R.id.login_button);
        // The trailing space is part of the message as the toast shows it, and the wait covers the
        // backend round trip.
        app.waitFor(() -> "Wrong email or password ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(launcher.isFinishing());
        // After a failed sign-in no access token is stored, so the default comes back.
        assertEquals("", mSettings.getSetting("accessToken", ""));

        launcher.onBackPressed(); // Back steps back to the start view
        assertEquals(0, shownChild(launcher));
    }

    @Test
    public void recoverPasswordMailsANewOneAndReturnsToSignIn() {
        LauncherActivity launcher = start();
        click(launcher, R.id.signin_label);
        click(launcher, R.id.recover_label);
        // The recovery form is the animator's third child (index 2).
        assertEquals(2, shownChild(launcher));
        click(launcher, R.id.recover_button);
        assertEquals(launcher.getString(R.string._email), field(launcher, R.id.email_for_recover).getError());

        field(launcher, R.id.email_for_recover).setText("anna@example.com");
        click(launcher, R.id.recover_button);
        // After the mail is sent the launcher goes back to the e-mail form (1), and that change is
        // what the wait uses as the end of the request.
        app.waitFor(() -> shownChild(launcher) == 1);
        assertEquals(launcher.getString(R.string.pass_send_to_your_email), ShadowToast.getTextOfLatestToast());
        synchronized (app.store()) {
            Store.Mail mail = app.store().outbox.get(0);
            assertEquals("anna@example.com", mail.to);
            // The new password is the text after the first ": " in the mail body. Its MD5 must
            // match the Store's hash, which proves that the mailed password is the one now set.
            String password = mail.text.substring(mail.text.indexOf(": ") + 2);
            assertEquals(Store.md5(password), app.store().userByEmail("anna@example.com").password);
        }
    }

    /** VK, Facebook and Google can't be reached here: the test gives their answer as the app's callbacks keep it. */
    @Test
    public void socialSignInFromTheProvidersAnswerRegistersLinksAndTracksTheNetwork() throws Exception {
        LauncherActivity first = start(); // the buttons open the providers' sign-in
        click(first, R.id.vkontakte_button);
        assertNotNull(shadowOf(first).getNextStartedActivityForResult());
        click(first, R.id.facebook_button);
        assertNotNull(shadowOf(first).getNextStartedActivityForResult());

        // Indexed by network number: 1 VK, 2 Facebook, 4 Google. Slots 0 and 3 are never read by
        // the loop, and each label is the analytics label that a registration through that network
        // must send.
        String[] registrationLabels = {null, "vkontakte", "facebook", null, "google_plus"};
        for (int net : new int[]{1, 2, 4}) {
            // Each pass gets a fresh launcher and a new e-mail, so each pass registers a new user
            // with its own network.
            LauncherActivity launcher = start();
            // answer() fills the launcher's own mSocialAccount, so onSocialDataRetrieve receives
            // the same object that the providers' callbacks would have filled.
            launcher.onSocialDataRetrieve(answer(launcher, net, "id" + net, "user" + net + "@example.com"));
            app.waitFor(launcher::isFinishing);
            assertEquals(TutorialActivity.class.getName(), app.nextStarted().getComponent().getClassName());
            app.waitFor(() -> analyticsLabels().contains(registrationLabels[net]));
            // The settings record which network and which id the sign-in used.
            assertEquals(net, mSettings.getSetting("auth_with_social_network", 0));
            assertEquals("id" + net, mSettings.getSetting("social_id", ""));
            long userId;
            synchronized (app.store()) {
                Store.User user = app.store().userByEmail("user" + net + "@example.com");
                assertEquals(net, user.socialNetRegistration);
                assertEquals("id" + net, user.authIds.get(0).socialId);
                assertNotNull(app.store().tokens.get(mSettings.getSetting("accessToken", "")));
                userId = user.id;
            }
            // The local DAO keeps the linked account under the backend's user id, exactly one per
            // new user.
            List<SocialAccount> stored = dao().getSocialAccounts(userId);
            assertEquals(1, stored.size());
            assertEquals("id" + net, stored.get(0).getSocialId());
            // With the credentials cleared, the next pass starts signed out.
            mSettings.clearCredentials(); // signed out again
        }
    }

    @Test
    public void aFailedGoogleSignInShowsItsMessage() {
        LauncherActivity launcher = start();
        click(launcher, R.id.google_button);
        ShadowActivity.IntentForResult signIn = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // A cancelled result with no data counts as a failed Google sign-in and ends in a toast.
        // The request code 9001 checked above is the one this result must carry.
        shadowOf(launcher).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Sign-in failed: Google Sign In Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterSignInAsksForTheEmailThenForThePasswordOfTheExistingAccount() {
        LauncherActivity launcher = start();
        twitterAnswers(launcher);
        app.waitFor(() -> shownChild(launcher) == 3); // 409: no e-mail
        // One field takes the e-mail first and then the password, and its hint shows which step is
        // active.
        EditText input = field(launcher, R.id.email_or_pass);
        assertEquals(launcher.getString(R.string._email), input.getHint());
        input.setText("anna@example.com");
        click(launcher, R.id.next);
        View avatar = launcher.findViewById(R.id.user_avatar);
        app.waitFor(() -> avatar.getVisibility() == View.VISIBLE); // 410: the e-mail has an account
        assertEquals(launcher.getString(R.string._password), input.getHint());

        click(launcher, R.id.cancel); // back to the e-mail, then to the start
        // Cancel undoes one step at a time: from the password step it hides the avatar and
        // restores the e-mail hint.
        assertEquals(View.GONE, avatar.getVisibility());
        assertEquals(launcher.getString(R.string._email), input.getHint());
        click(launcher, R.id.cancel);
        assertEquals(0, shownChild(launcher));

        // The second round repeats the Twitter flow on the same launcher, so the cancels must have
        // left it usable. This time it completes with the existing account's password.
        twitterAnswers(launcher);
        app.waitFor(() -> shownChild(launcher) == 3);
        input.setText("anna@example.com");
        click(launcher, R.id.next);
        app.waitFor(() -> avatar.getVisibility() == View.VISIBLE);
        input.setText("secret1");
        click(launcher, R.id.next);
        app.waitFor(launcher::isFinishing);
        assertEquals(TutorialActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        assertEquals("anna@example.com", mSettings.getSetting("userEmail", ""));
        synchronized (app.store()) {
            // The Twitter link is attached to the existing e-mail account with network 3 and the
            // callback's user_id as its id.
            Store.Social twitter = app.store().userByEmail("anna@example.com").authIds.get(0);
            assertEquals(3, twitter.socialNet);
            assertEquals("77", twitter.socialId);
        }
        app.waitFor(() -> analyticsLabels().contains("tw_login_success"));
    }

    /** Taps Twitter; its sign-in page (in the app's web dialog) ends on the callback with the account. */
    private void twitterAnswers(LauncherActivity launcher) {
        click(launcher, R.id.twitter_button);
        // advance(0) runs what the click queued, so the dialog fragment can be found by its tag.
        app.advance(0);
        MyWebDialog dialog = (MyWebDialog) launcher.getSupportFragmentManager().findFragmentByTag("fragment_web_network");
        WebView page = (WebView) dialog.getView();
        // The dialog's WebView must have loaded the sign-in URL before the callback is faked.
        assertEquals(MyWebDialog.SIGN_IN_URL, shadowOf(page).getLastLoadedUrl());
        // Giving the callback URL to the WebViewClient stands for Twitter's answer. It carries
        // user_id 77, a screen name, a token and an avatar URL on the backend replacement, encoded
        // because it is a query value.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, MyWebDialog.CALLBACK_URL
                + "?user_id=77&screen_name=anna_tw&oauth_token=tw-token&profile_image_url="
                + Uri.encode(app.backend.baseUrl() + "/images/tw.png"));
    }

    /** The provider's answer, put into the launcher's account as its VK, Facebook and Google callbacks do. */
    private static SocialAccount answer(LauncherActivity launcher, int net, String socialId, String email) throws Exception {
        // Reflection reaches the private field, and the object it holds is changed in place and
        // returned.
        Field field = LauncherActivity.class.getDeclaredField("mSocialAccount");
        field.setAccessible(true);
        SocialAccount account = (SocialAccount) field.get(launcher);
        account.setSocialNet(net);
        account.setSocialId(socialId);
        account.setEmail(email);
        account.setNickname("Nick " + net);
        account.setToken("provider-token");
        return account;
    }

    private static List<String> analyticsLabels() {
        List<String> labels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // Keeps the value of el= up to the next comma, but only from lines that start as hit
            // deliveries. For example, a line "Hit delivery requested: …, el=tw_login_success, …"
            // adds tw_login_success.
            Matcher label = Pattern.compile("^Hit delivery requested: .*\\bel=([^,]*)").matcher(item.msg);
            if (label.find()) {
                labels.add(label.group(1));
            }
        }
        return labels;
    }

    private LauncherActivity start() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    private UserDAO dao() throws Exception {
        // Uses the app's own ORM helper, so the assertions see what the app stored locally.
        return HelperFactory.getTCHelper(app.app).getUserDAO();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static int shownChild(LauncherActivity launcher) {
        // The index of the ViewAnimator's visible child tells which launcher view is showing.
        return ((ViewAnimator) launcher.findViewById(R.id.view_animator)).getDisplayedChild();
    }
}
