/*
 * Tests for the orders history screen opened from the drawer. Orders are created through the
 * backend API as a checkout would create them. Their statuses are then set directly in the store,
 * and the screen's texts and cards are checked. The h2000dp qualifier gives a tall screen, so more
 * of the cards are laid out without scrolling.
 */
package com.milebex.zenmall.fragments;

import static com.milebex.zenmall.AppRule.row;
import static com.milebex.zenmall.AppRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrdersHistoryJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Both fields are set by openHistory; screen is the decor view whose texts the assertions
     * read.
     */
    private HomeActivity home;
    private View screen;

    @Before
    public void signIn() throws Exception {
        app.signIn("anna@example.com", "secret1");
    }

    private void openHistory(String shown) {
        home = OrderViews.openFromDrawer(app, DrawerActivity.SCREEN_ORDERS_HISTORY);
        screen = home.getWindow().getDecorView();
        // Returns only once the given text is on screen, whether that is an order code or the
        // empty-history message.
        app.waitFor(() -> texts(screen).contains(shown));
    }

    /** Puts the product in the cart and confirms its order with courier delivery, as a checkout does. */
    private Store.Order placeOrder(int productId, String variant) throws Exception {
        // The variant text is placed inside the JSON body, so it must begin with a comma; for
        // example, ",\"size\":\"S\"" gives {"quantity":1,"size":"S"}.
        assertEquals(200, app.call("POST", "/api/v1/products/" + productId + "/add_to_cart", "{\"quantity\":1" + variant + "}"));
        Store.Order order = null;
        int addressId;
        synchronized (app.store()) {
            for (Store.Order o : app.store().orders.values()) {
                // Status 0 marks the unconfirmed cart order. If several such orders exist, the
                // last one found wins.
                order = o.status == 0 ? o : order;
            }
            // Uses the first stored address, so a test must create an address before it places an
            // order.
            addressId = app.store().addresses.keySet().iterator().next();
        }
        // Confirms the order with delivery variant 1 and payment method 0.
        assertEquals(200, app.call("POST", "/api/v1/orders/" + order.id + "/confirm",
                "{\"addressId\":" + addressId + ",\"deliveryVariantId\":1,\"paymentMethod\":0}"));
        return order;
    }

    private static String code(Store.Order order) {
        // Builds the code as its prefix followed by 10000 + id; order id 3 gives "ZM-10003".
        return "Заказ ZM-" + (10000 + order.id);
    }

    @Test
    public void job39_historyGroupedByShopOpensAnOrder() throws Exception {
        // The address is created first, because placeOrder confirms each order to the first stored
        // address.
        assertEquals(200, app.call("POST", "/api/v1/deliveryaddress", "{\"firstName\":\"Anna\",\"lastName\":\"Petrova\","
                + "\"phone\":\"+79123456789\",\"regionId\":3,\"street\":\"Lenina\",\"house\":\"5\",\"flat\":\"12\"}"));
        Store.Order first = placeOrder(10, ",\"color\":\"beige\",\"size\":\"S\"");
        Store.Order second = placeOrder(2, ",\"color\":\"white\",\"size\":\"S\"");
        Store.Order shoes = placeOrder(5, ",\"color\":\"black\",\"size\":\"41\"");
        synchronized (app.store()) {
            // Per the assertions below, status 3 shows as Delivered and status 4 as Cancelled,
            // while the order left as confirmed shows Processing.
            first.status = 3;
            shoes.status = 4;
        }
        // This product is left in the cart, so the history must skip an order that has not been
        // confirmed.
        assertEquals(200, app.call("POST", "/api/v1/products/7/add_to_cart", "{\"quantity\":1,\"color\":\"brown\",\"size\":\"42\"}"));
        openHistory(code(first));

        List<String> texts = texts(screen);
        // Within a shop group, the newer order comes right after the group's header. The first and
        // second orders share one Urban Style header.
        assertEquals(Arrays.asList(code(shoes), code(second), code(first)),
                Arrays.asList(texts.get(texts.indexOf("Заказы от Shoe Box") + 1), texts.get(texts.indexOf("Заказы от Urban Style") + 1),
                        code(first)));
        assertEquals(1, Collections.frequency(texts, "Заказы от Urban Style"));
        View card = row(screen, code(first));
        assertTrue(texts(card).containsAll(Arrays.asList("c " + DateFormat.format("dd MMMM", first.minDeliveryDate) + " по "
                + DateFormat.format("dd MMMM", first.maxDeliveryDate), "4 590 Р", "Delivered")));
        assertTrue(texts(row(screen, code(second))).contains("Processing") && texts(row(screen, code(shoes))).contains("Cancelled"));
        assertFalse(texts.contains("Заказ ")); // the cart's order has no code and is not listed
        // the cancelled order's card bound to the processing one, as on a scroll, looks like its own card
        View processing = row(screen, code(second));
        // Binds the cancelled card at the processing order's adapter position, the way a scroll
        // reuses a card.
        View recycled = AppRule.rebind(row(screen, code(shoes)), ((RecyclerView) processing.getParent()).getChildAdapterPosition(processing));
        // The status colour must come from the processing order, not from the cancelled one the
        // card showed before.
        assertEquals(((TextView) processing.findViewById(R.id.status_text)).getCurrentTextColor(),
                ((TextView) recycled.findViewById(R.id.status_text)).getCurrentTextColor());

        card.findViewById(R.id.card_view).performClick();
        app.waitFor(() -> texts(screen).contains("Linen dress (1 шт.)"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OrderDetailFragment);
        // The detail title uses the "Order ZM-" prefix, while the history cards use a different
        // prefix.
        assertEquals("Order ZM-" + (10000 + first.id), home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void job39_emptyHistoryShowsItsMessage() {
        openHistory("No orders yet");
    }
}
