/*
 * Registers new users through SignUpActivity and checks the screen, the stored settings and the
 * backend replacement's Store. The first test goes the app's way. The launcher starts sign-up for
 * a result, and SignUpActivity is built from that intent, filled in and given a camera bitmap as
 * the picker's result. After submitting, sign-up's result code is handed back to the launcher. The
 * second test starts SignUpActivity alone, walks through each validation message and then
 * registers without an avatar.
 */
package com.milebex.zenmall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.helpers.SettingsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Job 4: registering through SignUpActivity, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void registerWithAnAvatarOpensTheTutorialAndClosesTheLauncher() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.create_button).performClick();
        ShadowActivity.IntentForResult create = shadowOf(launcher).getNextStartedActivityForResult();
        // The launcher starts sign-up for a result with request code 2002, so sign-up's result can
        // later close the launcher.
        assertEquals(2002, create.requestCode);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, create.intent).setup().get();
        fill(signUp, "olga@example.com", "secret3", "Olga");
        signUp.findViewById(R.id.female).performClick();

        // with the camera allowed but storage not yet, the permissions are asked for first
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        // With storage still denied, the first tap only starts the platform's permission request,
        // not the picker.
        signUp.findViewById(R.id.avatar).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(signUp).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both permissions granted, the second tap starts the picker with request code 234.
        signUp.findViewById(R.id.avatar).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(234, picker.requestCode);
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)); // the camera's result
        // An OK result whose "data" extra holds an 8×8 bitmap is the shape of a camera shot that
        // the activity reads.
        shadowOf(signUp).receiveResult(picker.intent, Activity.RESULT_OK, photo);

        // The create control is found by its label text anywhere under the decor view.
        AppRule.clickText(signUp.getWindow().getDecorView(), signUp.getString(R.string.label_create_account));
        app.waitFor(signUp::isFinishing);
        assertEquals(TutorialActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // Sign-up's own result code is passed back to the launcher as the system would pass it on
        // finish, and the launcher finishes on it.
        shadowOf(launcher).receiveResult(create.intent, shadowOf(signUp).getResultCode(), null);
        assertTrue(launcher.isFinishing());
        SettingsHelper settings = new SettingsHelper(app.app);
        assertEquals("olga@example.com", settings.getSetting("userEmail", ""));
        synchronized (app.store()) {
            Store.User olga = app.store().userByEmail("olga@example.com");
            // Sex 2 is what choosing the female button sends.
            assertEquals(2, olga.sex);
            assertEquals("Olga", olga.nickname);
            assertEquals(Store.md5("secret3"), olga.password);
            // The avatar URL ends in the stored file's name, and the Store must hold non-empty
            // bytes under that name.
            String file = olga.avatarUrl.substring(olga.avatarUrl.lastIndexOf('/') + 1);
            assertTrue(app.store().files.get(file).length > 0);
            // The token that the app saved belongs to the new user's id.
            assertEquals(olga.id, app.store().tokens.get(settings.getSetting("accessToken", ""))[0]);
        }
    }

    @Test
    public void registrationNeedsEveryFieldAndAGenderAndWorksWithoutAnAvatar() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Submitting the empty form sets an error on each of the three fields.
        AppRule.clickText(signUp.getWindow().getDecorView(), signUp.getString(R.string.label_create_account));
        assertEquals(signUp.getString(R.string._input_your_email), field(signUp, R.id.email).getError());
        assertEquals(signUp.getString(R.string._input_password), field(signUp, R.id.password).getError());
        assertEquals("Enter your name", field(signUp, R.id.user_name).getError());

        fill(signUp, "oleg@example.com", "secret4", "Oleg");
        AppRule.clickText(signUp.getWindow().getDecorView(), signUp.getString(R.string.label_create_account));
        // With every field filled but no gender chosen, the form shows a toast instead.
        assertEquals(signUp.getString(R.string._choose_your_gender), ShadowToast.getTextOfLatestToast());

        signUp.findViewById(R.id.male).performClick();
        AppRule.clickText(signUp.getWindow().getDecorView(), signUp.getString(R.string.label_create_account));
        app.waitFor(signUp::isFinishing);
        assertEquals(TutorialActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        synchronized (app.store()) {
            Store.User oleg = app.store().userByEmail("oleg@example.com");
            assertEquals(1, oleg.sex);
            // Without a photo the avatar URL is left empty.
            assertEquals("", oleg.avatarUrl);
            // The user created in the other test is not present here.
            assertNull(app.store().userByEmail("olga@example.com"));
        }
    }

    private static void fill(SignUpActivity signUp, String email, String password, String nickname) {
        field(signUp, R.id.email).setText(email);
        field(signUp, R.id.password).setText(password);
        field(signUp, R.id.user_name).setText(nickname);
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }
}
