/*
 * Robolectric tests of checkout from the cart. Each test starts with a signed-in user whose cart
 * holds one product from one shop; it keeps the store's order that add_to_cart created and taps
 * that shop card's make-order button. One test follows the whole path: the address form when no
 * address is stored, the order confirmation with its delivery variants and totals, then
 * OrderProcessingActivity and the order history, ending with a check of the stored order's fields.
 * The other two cover a confirmation tapped before its data has loaded, and an address removed on
 * the backend after the cart had recorded one.
 */
package com.milebex.zenmall.fragments;

import static com.milebex.zenmall.AppRule.row;
import static com.milebex.zenmall.AppRule.texts;
import static com.milebex.zenmall.fragments.OrderViews.cartMark;
import static com.milebex.zenmall.fragments.OrderViews.fillAddress;
import static com.milebex.zenmall.fragments.OrderViews.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.activities.OrderProcessingActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.SettingsHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CheckoutJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    private HomeActivity home;
    private View screen;
    private Store.Order order;

    @Before
    public void fillCart() throws Exception {
        app.signIn("anna@example.com", "secret1");
        assertEquals(200, app.call("POST", "/api/v1/products/10/add_to_cart", "{\"quantity\":1,\"color\":\"beige\",\"size\":\"S\"}"));
        synchronized (app.store()) {
            // The cart holds a single product, so the store has exactly one order; it is kept so
            // the last test steps can read its id and fields.
            order = app.store().orders.values().iterator().next();
        }
    }

    private Fragment fragment() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String shown(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void openCart() {
        home = OrderViews.openFromDrawer(app, DrawerActivity.SCREEN_CART);
        screen = home.getWindow().getDecorView();
        app.waitFor(() -> texts(screen).contains("Linen dress"));
    }

    /** An address is stored first, and the cart has seen it. */
    private void openCartWithAnAddress() throws Exception {
        // The address is posted straight to the backend, so the cart finds it on load rather than
        // through the form.
        assertEquals(200, app.call("POST", "/api/v1/deliveryaddress", "{\"firstName\":\"Anna\",\"phone\":\"+79123456789\","
                + "\"regionId\":3,\"street\":\"Lenina\"}"));
        openCart();
        // The flag is saved once the cart has loaded and seen the address; the make-order path
        // depends on it.
        app.waitFor(() -> new SettingsHelper(home).getSetting("user_have_address", false));
    }

    private void makeOrder() {
        row(screen, "Urban Style").findViewById(R.id.make_order).performClick();
    }

    @Test
    public void job38_checkoutAsksForAnAddressThenPlacesTheOrder() {
        openCart();
        makeOrder();
        // With no stored address, make-order leads to the address form first, and saving that form
        // leads on to the confirmation.
        app.waitFor(() -> fragment() instanceof AddressFragment);
        fillAddress(app, home, "Lenina");
        home.findViewById(R.id.fab).performClick();

        app.waitFor(() -> fragment() instanceof OrderConfirmationFragment && texts(screen).contains("Pick-up point")
                && texts(screen).contains("Linen dress (1 шт.)"));
        assertTrue(texts(screen).containsAll(Arrays.asList("Kazan, Lenina 5, кв. 12", "Courier", "300 Р")));
        row(screen, "Courier").performClick(); // the total may come with the first variant or with the tap
        // The courier total is the product plus delivery: 4 290 + 300 = 4 590.
        assertEquals("4 590 Р", shown(R.id.in_total));
        row(screen, "Pick-up point").performClick();
        // The pick-up point costs nothing, so the total falls back to the product price of 4 290.
        assertEquals(Arrays.asList("Free", "4 290 Р"), Arrays.asList(shown(R.id.delivery_price), shown(R.id.in_total)));
        // The terms tap only starts an intent once the shop's info has loaded, so the poll taps
        // again until an intent with the shop's delivery page appears.
        app.waitFor(() -> { // the shop's terms open once its info has come
            home.findViewById(R.id.terms_of_delivery).performClick();
            Intent terms = app.nextStarted();
            return terms != null && "https://www.shop.example/shops/1/delivery".equals(terms.getDataString());
        });
        app.advance(10); // the next tap counts once the looper ran
        type(home, R.id.comment, "Ring twice");
        home.findViewById(R.id.pay_by_cash).performClick();
        home.findViewById(R.id.make_order).performClick();

        // Robolectric records the started intent but does not launch the activity, so the test
        // builds OrderProcessingActivity from that intent itself.
        Intent started = app.nextStarted();
        OrderProcessingActivity processing = Robolectric.buildActivity(OrderProcessingActivity.class, started).setup().get();
        app.waitFor(() -> texts(processing).contains(processing.getString(R.string.order_processing_done)));
        // The order code adds 10000 to the order id; for example, id 7 gives ZM-10007.
        String code = "ZM-" + (10000 + order.id);
        assertTrue(texts(processing).contains(processing.getString(R.string.order_processing_code, code)));
        processing.findViewById(R.id.history_button).performClick();
        // The history button's result is handed back to home by hand, since no real activity stack
        // carries it.
        shadowOf(home).receiveResult(started, shadowOf(processing).getResultCode(), null);
        app.waitFor(() -> fragment() instanceof OrdersHistoryFragment && texts(screen).contains("Заказ " + code));
        synchronized (app.store()) {
            // The stored order has status 1, the typed comment, cash payment as 1, the last-tapped
            // variant as 2, and the only stored address.
            assertEquals(Arrays.asList(1, "Ring twice", 1, 2, app.store().addresses.keySet().iterator().next()),
                    Arrays.asList(order.status, order.comment, order.paymentMethod, order.deliveryVariantId, order.addressId));
        }

        assertEquals(View.GONE, cartMark(home));
        OrderViews.pick(app, home, DrawerActivity.SCREEN_CART);
        app.waitFor(() -> texts(screen).contains(home.getString(R.string.label_cart_empty)));
    }

    @Test
    public void job38_confirmWaitsForTheOrderAndStillShowsItAfterAnAddressIsAdded() throws Exception {
        openCartWithAnAddress();
        makeOrder();
        // Running the pending transaction puts the confirmation fragment in place before its data
        // arrives.
        home.getSupportFragmentManager().executePendingTransactions();
        ((OrderConfirmationFragment) fragment()).makeOrderClick(); // tapped before the order has come: nothing is sent
        assertNull(app.nextStarted());

        app.waitFor(() -> texts(screen).contains("Linen dress (1 шт.)") && texts(screen).contains("Courier"));
        assertEquals(Arrays.asList("1 product", "4 290 Р"), Arrays.asList(shown(R.id.count), shown(R.id.sum)));
        home.findViewById(R.id.create_button).performClick();
        app.waitFor(() -> fragment() instanceof AddressFragment);
        fillAddress(app, home, "Pushkina");
        home.findViewById(R.id.fab).performClick();
        // Coming back from the new address, the confirmation still shows the same order count and
        // sum, so the order loaded before is kept.
        app.waitFor(() -> fragment() instanceof OrderConfirmationFragment && texts(screen).contains("Kazan, Pushkina 5, кв. 12")
                && texts(screen).contains("Courier"));
        assertEquals(Arrays.asList("1 product", "4 290 Р"), Arrays.asList(shown(R.id.count), shown(R.id.sum)));
    }

    @Test
    public void job38_addressDeletedAfterTheCartSawItGivesTheToast() throws Exception {
        openCartWithAnAddress();
        int id;
        synchronized (app.store()) {
            id = app.store().addresses.keySet().iterator().next();
        }
        // The address is removed only on the backend, so the cart's saved flag still says the user
        // has an address.
        assertEquals(200, app.call("DELETE", "/api/v1/deliveryaddress/" + id, null));
        makeOrder();
        app.waitFor(() -> fragment() instanceof OrderConfirmationFragment && texts(screen).contains("Linen dress (1 шт.)")
                && texts(screen).contains("Choose a delivery address"));
        home.findViewById(R.id.make_order).performClick();
        // With no address to deliver to, make-order shows a toast and starts no activity.
        assertEquals("Добавьте адрес доставки", ShadowToast.getTextOfLatestToast());
        assertNull(app.nextStarted());
    }
}
