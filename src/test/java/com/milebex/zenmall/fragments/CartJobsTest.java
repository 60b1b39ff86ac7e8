/*
 * Robolectric tests of the cart screen. Products go into the cart through the backend's
 * add_to_cart endpoint, and the cart is then opened from the drawer. The tests check the per-shop
 * cards, the item edit dialog, and removal with undo and order deletion, comparing the visible
 * texts with the store's orders. The store is only changed or read under its monitor. Snackbars
 * and server round trips are awaited by polling, with clock advances inside the poll where a timer
 * has to run out.
 */
package com.milebex.zenmall.fragments;

import static com.milebex.zenmall.AppRule.clickText;
import static com.milebex.zenmall.AppRule.row;
import static com.milebex.zenmall.AppRule.texts;
import static com.milebex.zenmall.fragments.OrderViews.cartMark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.activities.PlaceHolderActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.SettingsHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CartJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    private HomeActivity home;
    private View screen;

    @Before
    public void signIn() throws Exception {
        app.signIn("anna@example.com", "secret1");
    }

    /**
     * The variant is a JSON fragment that starts with a comma and is appended after the quantity.
     * For example, ",\"color\":\"black\",\"size\":\"41\"" gives
     * {"quantity":1,"color":"black","size":"41"}, and an empty string leaves just the quantity.
     */
    private void addToCart(int productId, String variant) throws Exception {
        assertEquals(200, app.call("POST", "/api/v1/products/" + productId + "/add_to_cart", "{\"quantity\":1" + variant + "}"));
    }

    /**
     * Callers pass a text that only shows once the cart data has loaded, so the wait marks the end
     * of loading.
     */
    private void openCart(String shown) {
        home = OrderViews.openFromDrawer(app, DrawerActivity.SCREEN_CART);
        screen = home.getWindow().getDecorView();
        app.waitFor(() -> texts(screen).contains(shown));
    }

    /**
     * Scans the rows of every order for the first item with this product id; it returns null once
     * the item is gone from all orders, which the removal test relies on.
     */
    private Store.Item item(long productId) {
        synchronized (app.store()) {
            for (Store.Order order : app.store().orders.values()) {
                for (Store.Item item : order.rows) {
                    if (item.productId == productId) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    @Test
    public void job35_cartShowsOneCardPerShopWithTooltip() throws Exception {
        addToCart(10, ",\"color\":\"beige\",\"size\":\"M\"");
        addToCart(2, ",\"color\":\"white\",\"size\":\"S\"");
        addToCart(5, ",\"color\":\"black\",\"size\":\"41\"");
        synchronized (app.store()) {
            // The product goes out of stock after it was added, so the cart has to show that it is
            // unavailable.
            app.store().products.get(2L).isAvailable = false; // sold out since
        }
        openCart("Urban Style");

        assertTrue(texts(screen).containsAll(Arrays.asList("Urban Style", "Linen dress", "beige", "M", "Silk blouse",
                home.getString(R.string._not_available), "7 280 Р", "Shoe Box", "Running sneakers", "41", "5 990 Р")));
        // A card that holds an unavailable product cannot be ordered, while the other shop's card
        // can.
        assertFalse(row(screen, "Urban Style").findViewById(R.id.make_order).isEnabled());
        assertTrue(row(screen, "Shoe Box").findViewById(R.id.make_order).isEnabled());
        // rows bound again, as on a scroll: the sold-out Silk blouse's row bound to the Linen dress
        // shows it as available, and a card keeps one divider between its products
        View linen = AppRule.rebind(row(screen, "Silk blouse"), 0);
        assertTrue(texts(linen).contains("Linen dress") && !texts(linen).contains(home.getString(R.string._not_available)));
        assertTrue(linen.findViewById(R.id.price_group).isShown() && linen.findViewById(R.id.action_edit).isShown());
        View card = row(screen, "Urban Style");
        // Binding the card again at its own adapter position must not add a second item decoration
        // to its inner list.
        AppRule.rebind(card, ((RecyclerView) card.getParent()).getChildAdapterPosition(card));
        assertEquals(1, ((RecyclerView) card.findViewById(R.id.recycler_view)).getItemDecorationCount());
        assertEquals(View.VISIBLE, cartMark(home));
        // Dismissing the tooltip hides it and also stores the setting as false, so it stays hidden
        // later.
        clickText(screen, home.getString(R.string.label_do_not_show_again));
        app.waitFor(() -> !texts(screen).contains(home.getString(R.string.label_cart_tooltip)));
        assertFalse(new SettingsHelper(home).getSetting("show_cart_header_tooltip", true));
    }

    @Test
    public void job35_emptyCartShowsSuggestions() {
        openCart("Your cart is empty");
        // An empty cart shows recommended products, and the drawer's cart mark hides.
        app.waitFor(() -> texts(screen).containsAll(Arrays.asList("We recommend", "Running sneakers", "Chelsea boots")));
        assertEquals(View.GONE, cartMark(home));
    }

    @Test
    public void job35_productCartButtonOpensTheCart() throws Exception {
        addToCart(5, ",\"color\":\"black\",\"size\":\"41\"");
        Intent intent = new Intent(app.app, PlaceHolderActivity.class).putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.PRODUCT_SCREEN).putExtra("product_id", 5L);
        PlaceHolderActivity product = Robolectric.buildActivity(PlaceHolderActivity.class, intent).setup().get();
        app.waitFor(() -> texts(product).contains("Running sneakers"));
        shadowOf(product).clickMenuItem(R.id.cart);
        // The cart opens inside the same product activity, so its texts are read from that
        // activity and not from a HomeActivity.
        app.waitFor(() -> texts(product).contains("Shoe Box") && texts(product).contains("5 990 Р"));
    }

    @Test
    public void job36_editItemThroughTheDialog() throws Exception {
        addToCart(5, ",\"color\":\"black\",\"size\":\"41\"");
        addToCart(10, ",\"color\":\"beige\",\"size\":\"M\""); // a second shop: the tooltip header shows
        openCart("Running sneakers");
        assertTrue(texts(screen).contains(home.getString(R.string.label_cart_tooltip)));

        row(screen, "Running sneakers").findViewById(R.id.action_edit).performClick();
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.color_spinner)).setSelection(1);
        app.advance(10);
        ((Spinner) dialog.findViewById(R.id.size_spinner)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.quantity_spinner)).setSelection(2);
        app.advance(10);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the dialog hands the click on through the looper
        // Measuring and laying out the list makes the rows show the edit at once, before the
        // backend has answered.
        View list = (View) row(screen, "Shoe Box").getParent();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(texts(list).containsAll(Arrays.asList("white", "42"))); // the edit shows before the server answers

        app.waitFor(() -> texts(screen).contains(home.getString(R.string._order_updated)));
        Store.Item item = item(5);
        // The store must hold the picked values: color and size index 1 and 2 give white and 42,
        // and quantity index 2 gives 3.
        assertEquals(Arrays.asList("white", "42", 3), Arrays.asList(item.color, item.size, item.quantity));
        assertTrue(texts(screen).containsAll(Arrays.asList("white", "42", "3", "17 970 Р", "Linen dress",
                home.getString(R.string.label_cart_tooltip)))); // the header and the other order still show
    }

    @Test
    public void job36_removeItemWithUndoThenDeleteOrders() throws Exception {
        addToCart(2, ",\"color\":\"white\",\"size\":\"S\"");
        addToCart(10, ",\"color\":\"beige\",\"size\":\"S\"");
        addToCart(5, ",\"color\":\"black\",\"size\":\"41\"");
        openCart("Linen dress");

        // Removing hides the row at once, while the return action on the snackbar can still undo
        // the removal.
        row(screen, "Silk blouse").findViewById(R.id.remove).performClick();
        app.waitFor(() -> !texts(screen).contains("Silk blouse"));
        clickText(screen, home.getString(R.string._return));
        app.waitFor(() -> texts(screen).contains("Silk blouse")); // back, at the end of the order
        assertTrue(texts(screen).indexOf("Silk blouse") > texts(screen).indexOf("Linen dress"));
        row(screen, "Linen dress").findViewById(R.id.remove).performClick();
        // Each poll moves the clock, so the snackbar times out and the removal is carried out; the
        // updated message shows once the order has been fetched again.
        app.waitFor(() -> { // the snackbar goes, the item is deleted and the order fetched again
            app.advance(500);
            return texts(screen).contains(home.getString(R.string._order_updated));
        });
        assertTrue(item(10) == null && !texts(screen).contains("Linen dress"));
        assertTrue(item(2) != null && texts(screen).contains("Silk blouse"));

        // Deleting a whole shop's order needs the confirm dialog's positive button.
        row(screen, "Shoe Box").findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor(() -> !texts(screen).contains("Shoe Box"));
        row(screen, "Silk blouse").findViewById(R.id.remove).performClick(); // the order's last product
        // Once its last product is removed, the order itself is gone, so the cart shows the empty
        // label without any toast and the store holds no orders.
        app.waitFor(() -> {
            app.advance(500);
            return texts(screen).contains(home.getString(R.string.label_cart_empty));
        });
        assertNull(ShadowToast.getTextOfLatestToast());
        synchronized (app.store()) {
            assertTrue(app.store().orders.isEmpty());
        }
        assertEquals(View.GONE, cartMark(home));
    }
}
