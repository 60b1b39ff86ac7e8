/*
 * Robolectric tests of the edit-profile screen, which is reached by signing in, opening settings
 * from the drawer and tapping the edit-profile button. Text fields change through the dialog that
 * each one opens, while the gender spinner, date picker, city suggestions and avatar chooser are
 * driven directly. Changes are checked against the backend store's user 1001, and in some tests
 * also against the local database row read through the ORM helper and against the drawer header.
 * The password and email test also checks the values kept by SettingsHelper.
 */
package com.milebex.zenmall.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.widget.DelayAutoCompleteTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class EditProfileJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    private HomeActivity home;

    @Before
    public void openEditProfile() throws Exception {
        app.signIn("anna@example.com", "secret1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer's position 0 is its header, as drawerHeader shows, so screen positions are
        // offset by one.
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(DrawerActivity.SCREEN_SETTINGS + 1);
        app.waitFor(() -> home.findViewById(R.id.btn_edit_profile) != null);
        home.findViewById(R.id.btn_edit_profile).performClick();
        app.waitFor(() -> home.findViewById(R.id.change_photo) != null);
    }

    /** Clicks a field, types into the dialog that opens and presses OK. */
    private void edit(int field, String value) {
        home.findViewById(field).performClick();
        // Running the main looper lets the click's dialog show before it is read as the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_field)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Polls the backend's user 1001 under the store's monitor until the condition holds.
     */
    private void waitStored(Predicate<Store.User> condition) {
        app.waitFor(() -> {
            synchronized (app.store()) {
                return condition.test(app.store().users.get(1001L));
            }
        });
    }

    /**
     * Reads the user row from the local database, wrapping SQLException as unchecked so the method
     * can be used inside wait lambdas.
     */
    private User local() {
        try {
            return HelperFactory.getTCHelper(app.app).getUserDAO().queryForId(1001L);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a fresh header view from the drawer adapter, so it reflects the current user data
     * instead of a view that may not have been rebound.
     */
    private View drawerHeader() {
        ListView drawer = home.findViewById(R.id.left_drawer);
        return drawer.getAdapter().getView(0, null, drawer);
    }

    @Test
    public void job40_editProfileFieldsReachTheBackendTheStoredUserAndTheDrawer() throws Exception {
        edit(R.id.user_nickname, "Anya");
        waitStored(u -> u.nickname.equals("Anya"));
        assertEquals("Anya", ((TextView) drawerHeader().findViewById(R.id.user_nickname)).getText().toString());
        edit(R.id.phone_number, "+7 900 123-45-67");
        waitStored(u -> u.phone.equals("+7 900 123-45-67"));
        edit(R.id.user_about, "Dresses and sneakers");
        waitStored(u -> u.about.equals("Dresses and sneakers"));

        ((AppCompatSpinner) home.findViewById(R.id.gender)).setSelection(0);
        app.advance(100);
        waitStored(u -> u.sex == 1);

        home.findViewById(R.id.birthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the stored day formats as
        // 1990-05-17.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        waitStored(u -> u.birthDay != null && day.format(new Date(u.birthDay.getLongValue())).equals("1990-05-17"));

        DelayAutoCompleteTextView city = home.findViewById(R.id.city);
        city.setText("Kaz");
        // Moving the clock past the field's delay lets the suggestion request run; the drop-down
        // is only opened once the adapter has rows.
        app.advance(600);
        app.waitFor(() -> city.getAdapter().getCount() > 0);
        city.showDropDown();
        app.advance(100);
        shadowOf((ListView) shadowOf(app.app).getLatestPopupWindow().getContentView()).performItemClick(0);
        // Picking the first suggestion stores its region id and puts the city's name in the field.
        waitStored(u -> u.regionId == 3);
        assertEquals("Kazan", city.getText().toString());

        // The local row is written after the backend answer, so the test waits for it separately
        // before reading every field.
        app.waitFor(() -> local().getRegionId() == 3);
        User user = local();
        assertEquals("Anya", user.getNickname());
        assertEquals("+7 900 123-45-67", user.getPhone());
        assertEquals("Dresses and sneakers", user.getAbout());
        assertEquals(1, user.getSex());
        assertEquals("1990-05-17", day.format(user.getBirthDay()));
    }

    @Test
    public void job40_aUserWithNoGenderOpensTheScreenAndKeepsItUntilPicking() {
        synchronized (app.store()) {
            app.store().users.get(1001L).sex = 0; // e.g. signed up through a network that gave none
        }
        // Both the backend and the in-memory current user are cleared, so reopening the screen
        // starts from a user without a gender.
        home.getCurrentUser().setSex(0);
        home.onBackPressed();
        app.waitFor(() -> home.findViewById(R.id.btn_edit_profile) != null);
        home.findViewById(R.id.btn_edit_profile).performClick();
        app.waitFor(() -> home.findViewById(R.id.change_photo) != null);
        synchronized (app.store()) {
            assertEquals(0, app.store().users.get(1001L).sex); // nothing was chosen for her
        }
        ((AppCompatSpinner) home.findViewById(R.id.gender)).setSelection(1);
        app.advance(100);
        waitStored(u -> u.sex == 2);
    }

    @Test
    public void job40_aNewAvatarIsUploadedStoredAndShownInTheDrawer() throws Exception {
        File picked = new File(app.app.getCacheDir(), "picked.png");
        // A 3 by 5 image is written, so its height of 5 later identifies it in the drawer.
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", picked);
        // With both permissions granted, change_photo goes straight to starting the chooser
        // intent, which the test then answers with the file.
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.change_photo).performClick();
        Intent chooser = app.nextStarted();
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ImageView avatar = (ImageView) drawerHeader().findViewById(R.id.user_avatar);
        app.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 5);
        String url = local().getAvatarUrl(false);
        synchronized (app.store()) {
            assertEquals(url, app.store().users.get(1001L).avatarUrl);
            // The store keeps uploads by the last path segment of the avatar URL, and the upload
            // must have the same size as the picked file.
            byte[] uploaded = app.store().files.get(url.substring(url.lastIndexOf('/') + 1));
            assertEquals(Files.readAllBytes(picked.toPath()).length, uploaded.length);
        }
    }

    @Test
    public void job41_changePasswordAndEmail() throws Exception {
        SettingsHelper settings = new SettingsHelper(app.app);
        synchronized (app.store()) { // the answer comes after the screen has closed
            edit(R.id.btn_change_pass, "newsecret");
            home.onBackPressed();
            app.advance(1000);
        }
        // The password is kept as its MD5 string in the backend, in the settings and in the local
        // row.
        String md5 = Utils.getMD5String("newsecret");
        waitStored(u -> u.password.equals(md5));
        app.waitFor(() -> "Account updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(md5, settings.getSetting("userPass", ""));
        assertEquals(md5, local().getPassword());
        // Going back closed the screen, so it is opened again before the email steps.
        home.findViewById(R.id.btn_edit_profile).performClick();
        app.waitFor(() -> home.findViewById(R.id.change_photo) != null);

        // an invalid email is ignored
        edit(R.id.btn_change_email, "anna-at-example");
        // The clock moves so any request from the invalid address would have run; the stored email
        // stays the same.
        app.advance(100);
        assertEquals("anna@example.com", settings.getSetting("userEmail", ""));

        edit(R.id.btn_change_email, "anya@example.com");
        waitStored(u -> u.email.equals("anya@example.com"));
        assertEquals("anya@example.com", settings.getSetting("userEmail", ""));
        // Changing the email clears the saved access token to an empty string and sets its expiry
        // to -1.
        assertEquals("", settings.getSetting("accessToken", "x"));
        assertEquals(-1L, settings.getSetting("token_expires_in", 0L));
        assertEquals("anya@example.com", local().getEmail());
        assertEquals("anya@example.com", ((TextView) drawerHeader().findViewById(R.id.user_email)).getText().toString());
    }
}
