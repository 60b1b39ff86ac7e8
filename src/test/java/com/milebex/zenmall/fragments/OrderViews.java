package com.milebex.zenmall.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.widget.DelayAutoCompleteTextView;

import org.robolectric.Robolectric;

/** What the cart and order tests do as the user: open a drawer screen, read its cart mark, fill an address. */
final class OrderViews {

    /** Starts the home screen and picks a drawer row (a DrawerActivity SCREEN_*). */
    static HomeActivity openFromDrawer(AppRule app, int screen) {
        // as on Android, the shown screen has the window focus (picking a suggestion needs it)
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true).get();
        pick(app, home, screen);
        return home;
    }

    static void pick(AppRule app, HomeActivity home, int screen) {
        shadowOf((ListView) home.findViewById(R.id.left_drawer)).performItemClick(screen + 1);
        app.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
    }

    /** The visibility of the drawer's cart mark. */
    static int cartMark(HomeActivity home) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        return drawer.getAdapter().getView(DrawerActivity.SCREEN_CART + 1, null, drawer).findViewById(R.id.cart_mark).getVisibility();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the first letters of a city and picks the first suggestion, as the user does. */
    static void pickCity(AppRule app, Activity activity, String letters) {
        DelayAutoCompleteTextView city = activity.findViewById(R.id.city);
        city.requestFocus();
        city.setText(letters);
        app.advance(600);
        app.waitFor(() -> city.getAdapter().getCount() > 0);
        city.showDropDown(); // shown by itself on Android; Robolectric's window is never visible
        app.advance(100); // the list lays out between the steps
        city.setListSelection(0);
        app.advance(100);
        city.performCompletion();
    }

    /** Fills the address form: Anna Sergeevna Petrova, +7 912 345-67-89, Kazan, street, house 5, flat 12. */
    static void fillAddress(AppRule app, Activity activity, String street) {
        type(activity, R.id.last_name, "Petrova");
        type(activity, R.id.user_name, "Anna");
        type(activity, R.id.middle_name, "Sergeevna");
        type(activity, R.id.phone_number, "+7 912 345-67-89");
        pickCity(app, activity, "Kaz");
        type(activity, R.id.street, street);
        type(activity, R.id.home_number, "5");
        type(activity, R.id.room_number, "12");
    }
}
