/*
 * Robolectric tests of the cart's address screens. Each test signs a user in, opens the cart from
 * the drawer, switches to the address list through the options menu, and then drives the list and
 * the address form by clicks and typing. Results are checked in two places: the visible texts of
 * the decor view, and that user's addresses in the backend store, read under the store's monitor.
 * Waits poll with app.waitFor, and app.advance moves the clock where a suggestion delay or a
 * looper turn must pass before the next step counts.
 */
package com.milebex.zenmall.fragments;

import static com.milebex.zenmall.AppRule.row;
import static com.milebex.zenmall.AppRule.texts;
import static com.milebex.zenmall.fragments.OrderViews.fillAddress;
import static com.milebex.zenmall.fragments.OrderViews.pickCity;
import static com.milebex.zenmall.fragments.OrderViews.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.base.DrawerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddressJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Set in openAddresses before every test; screen is the window's decor view, whose texts the
     * checks search.
     */
    private HomeActivity home;
    private View screen;

    @Before
    public void openAddresses() throws Exception {
        app.signIn("anna@example.com", "secret1");
        home = OrderViews.openFromDrawer(app, DrawerActivity.SCREEN_CART);
        screen = home.getWindow().getDecorView();
        // The address list is reached through the cart's own menu item, and setup only ends once
        // that list fragment holds the content frame.
        shadowOf(home).clickMenuItem(R.id.address);
        app.waitFor(() -> fragment() instanceof CartAddressListFragment);
    }

    /**
     * Whatever fragment fills the content frame at the moment of the call; the tests compare its
     * type to follow navigation between the list and the form.
     */
    private Fragment fragment() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The read holds the store's monitor, the same lock the test takes elsewhere to hold back a
     * backend answer, so it does not see a change half applied.
     */
    private List<Store.Address> stored() {
        synchronized (app.store()) {
            return app.store().addressesOf(app.store().userByEmail("anna@example.com"));
        }
    }

    private void openNewAddressForm() {
        // Waiting for the empty-list label means the list has loaded before the FAB is pressed,
        // and it also means this helper only suits a user with no stored address.
        app.waitFor(() -> texts(screen).contains(home.getString(R.string.label_no_addresses)));
        home.findViewById(R.id.fab).performClick();
        app.waitFor(() -> fragment() instanceof AddressFragment);
    }

    /**
     * The FAB saves the open form; validation errors are set by the click itself, since
     * job37_formChecks reads them right after calling this.
     */
    private void save() {
        home.findViewById(R.id.fab).performClick();
        app.advance(10); // the click handler takes the next click after the looper ran
    }

    /** An address form that loaded an address: it shows its city. */
    private void awaitFormWithCity() {
        // It checks the city field rather than only the fragment type, because the form fills its
        // fields after it appears; a new form opened from a list that already has an address also
        // comes filled, as the third step of job37 relies on.
        app.waitFor(() -> fragment() instanceof AddressFragment
                && "Kazan".equals(((EditText) home.findViewById(R.id.city)).getText().toString()));
    }

    /**
     * Returns null when the field shows no error, otherwise the error's text.
     */
    private String error(int id) {
        CharSequence error = ((EditText) home.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void job37_addEditAndRemoveAddresses() {
        openNewAddressForm();
        fillAddress(app, home, "Lenina");
        save();
        app.waitFor(() -> texts(screen).contains("Kazan, Lenina 5, кв. 12"));
        // The new address must reach the backend store, not only the list row.
        assertEquals("+79123456789", stored().get(0).phone);

        row(screen, "Kazan, Lenina 5, кв. 12").findViewById(R.id.action_edit).performClick();
        awaitFormWithCity();
        View suggesting = home.findViewById(R.id.auto_complete_progress);
        type(home, R.id.city, "Moscow"); // typed over the loaded city, not picked
        save();
        // The save starts a city lookup, and this moves the clock past its delay; the next wait
        // ends once the progress view hides again.
        app.advance(600);
        app.waitFor(() -> suggesting.getVisibility() == View.GONE);
        // A city that was typed but not picked from the suggestions is not saved: the form stays
        // open and the stored region keeps its old value.
        assertTrue(fragment() instanceof AddressFragment && stored().get(0).regionName.equals("Kazan"));
        pickCity(app, home, "Kaz");
        type(home, R.id.street, "Pushkina");
        save();
        app.waitFor(() -> texts(screen).contains("Kazan, Pushkina 5, кв. 12"));
        assertEquals("Pushkina", stored().get(0).street);
        // With a single address, its row shows no remove button.
        assertEquals(View.GONE, row(screen, "Kazan, Pushkina 5, кв. 12").findViewById(R.id.remove).getVisibility());

        home.findViewById(R.id.fab).performClick();
        awaitFormWithCity();
        type(home, R.id.street, "Gagarina");
        type(home, R.id.home_number, "1");
        type(home, R.id.room_number, "2");
        synchronized (app.store()) { // the answer comes after the form has closed
            home.findViewById(R.id.fab).performClick();
            // Going up before the backend can answer checks that a save finishing after its form
            // has closed still reaches both the store and the list.
            shadowOf(home).clickMenuItem(android.R.id.home); // up, before the answer
            app.advance(1000);
        }
        app.waitFor(() -> texts(screen).contains("Kazan, Gagarina 1, кв. 2"));
        assertEquals(2, stored().size());
        // The second address takes its last name from the filled-in form, because only the street,
        // house and room fields were typed over.
        assertEquals("Petrova", stored().get(1).lastName);

        row(screen, "Kazan, Pushkina 5, кв. 12").findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The store is checked first, then the list; with one address left, its remove button
        // hides again.
        app.waitFor(() -> stored().size() == 1);
        assertEquals("Gagarina", stored().get(0).street);
        app.waitFor(() -> !texts(screen).contains("Kazan, Pushkina 5, кв. 12"));
        assertEquals(View.GONE, row(screen, "Kazan, Gagarina 1, кв. 2").findViewById(R.id.remove).getVisibility());
    }

    @Test
    public void job37_formChecks() {
        openNewAddressForm();
        // An empty form fails on the last-name field; the test then fixes fields one at a time,
        // and after each save it reads the error that appears next.
        save();
        assertEquals("Введите вашу фамилию", error(R.id.last_name));
        type(home, R.id.last_name, "Petrova");
        type(home, R.id.user_name, "Anna");
        type(home, R.id.middle_name, "Sergeevna");
        type(home, R.id.email, "anna@");
        save();
        assertEquals("Указан невалидный email", error(R.id.email));
        type(home, R.id.email, "anna@example.com");
        // A number that starts with 8 instead of +7 is rejected.
        type(home, R.id.phone_number, "8 912 345-67-89");
        save();
        assertEquals("Номер телефона должен начинаться с +7", error(R.id.phone_number));
        type(home, R.id.phone_number, "+7 912 345-67-89");
        type(home, R.id.street, "Lenina");
        type(home, R.id.home_number, "5");
        type(home, R.id.room_number, "12");
        View suggesting = home.findViewById(R.id.auto_complete_progress);
        type(home, R.id.city, "Kazan"); // typed, not picked from the suggestions
        // The first lookup runs out and its progress view hides, so the VISIBLE check after the
        // save can only come from a new lookup that the save itself started.
        app.advance(600);
        app.waitFor(() -> suggesting.getVisibility() == View.GONE);
        save();
        assertEquals(View.VISIBLE, suggesting.getVisibility()); // the suggestions are asked for again
        app.advance(600);
        app.waitFor(() -> suggesting.getVisibility() == View.GONE);
        // After a save with an unpicked city, nothing is stored and the form stays open.
        assertTrue(fragment() instanceof AddressFragment && stored().isEmpty());
    }
}
