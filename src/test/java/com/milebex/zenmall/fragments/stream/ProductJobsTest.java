/*
 * Robolectric tests of the product detail screen and the flows that start from it. These cover
 * related products and links, the gallery, saving to collections, sale alerts, the cart, going to
 * a shop's page, sharing, sold-out refusal and the rate prompt. openProduct taps a title and
 * stores the detail fragment's root in the product field, which later lookups use. After back()
 * the field is re-read from shown(), so it points at the view now on screen. Saved state, orders,
 * collections and follows are checked in the backend Store under a lock on it, mostly for user
 * 1001, the signed-in account. The rate prompt helpers write saves straight into the store and
 * then ask the activity to decide, waiting a real second for its statistics request.
 */
package com.milebex.zenmall.fragments.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.GalleryActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.CartFragment;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.fragments.SaleAwaitingFragment;
import com.milebex.zenmall.fragments.dialogs.RateDialog;
import com.milebex.zenmall.helpers.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest extends HomeJobs {

    /**
     * Root view of the product detail fragment last opened; set by openProduct and re-read after
     * back() so lookups hit the view currently shown.
     */
    private View product;

    /** Taps a product shown on the current screen and waits for its details (its shop's name). */
    private void openProduct(String title, String shop) {
        click(title);
        product = waitShown(StreamDetailFragment.class).getView();
        // The details load after the screen appears, so the shop's name in the view marks that
        // loading has finished.
        app.waitFor(() -> AppRule.texts(product).contains(shop));
    }

    private void openMyProfile() {
        // Leaves the current screen first, then taps the user info block to open the signed-in
        // user's own profile.
        back();
        tap(home.findViewById(R.id.user_info_layout));
        waitShown(ProfileFragment.class);
    }

    private boolean saved(long productId) {
        synchronized (app.store()) {
            // Compares Store product objects, so it is true only when user 1001's saved products
            // include that exact catalogue entry.
            return app.store().savedBy(1001).contains(app.store().products.get(productId));
        }
    }

    @Test
    public void job18_theProductScreenShowsDetailsRelatedProductsAndItsLinks() throws Exception {
        openHome();
        openProduct("Running sneakers", "Shoe Box");
        // Waits for the collection name, description and price, plus one entry each in the similar
        // list and in the saved-by-users list.
        app.waitFor(() -> AppRule.texts(product).containsAll(Arrays.asList("Best sneakers", "Running sneakers by Stride.", "5 990Р"))
                && AppRule.texts(product.findViewById(R.id.similar)).contains("Canvas sneakers")
                && AppRule.texts(product.findViewById(R.id.products_saved_by_users)).contains("Floral summer dress"));

        tap(product.findViewById(R.id.collapsing_toolbar).findViewById(R.id.item_image));
        // The gallery is built from the intent the image tap started; its pager must hold one
        // page, as this product has one image.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, app.nextStarted()).setup().get();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount());

        tap(product.findViewById(R.id.button_more));
        // The more button opens a dialog with the full description, which is dismissed before the
        // next step.
        assertTrue(AppRule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Running sneakers by Stride."));
        ShadowDialog.getLatestDialog().dismiss();

        click("Best sneakers");
        // The collection link opens collection 2.
        assertEquals(2, waitShown(CollectionDetailFragment.class).getArguments().getLong("collection_id"));
        back();
        // The detail screen's view is read again after the pop, and the same happens after the
        // next back().
        product = shown().getView();
        tap(product.findViewById(R.id.shop_info));
        assertEquals(2, waitShown(CompanyDetailFragment.class).getArguments().getInt(CompanyDetailFragment.COMPANY_ID));
        back();
        product = shown().getView();
        // The first avatar among the users who saved the product opens the list of those users.
        tap(((RecyclerView) product.findViewById(R.id.last_saved_users)).getChildAt(0));
        waitShown(FollowerUserFragment.class);
        app.waitFor(() -> shows("Ivan") && shows("Anna"));
        back();

        click(shown().getView().findViewById(R.id.similar), "Canvas sneakers");
        assertEquals(6, waitShown(StreamDetailFragment.class).getArguments().getLong(StreamDetailFragment.PRODUCT_ID));
        // Opening product 6 from product 5 must record the viewed history newest first: 6, then 5.
        app.waitFor(() -> {
            synchronized (app.store()) {
                return app.store().userByEmail("anna@example.com").viewed.subList(0, 2).equals(Arrays.asList(6L, 5L));
            }
        });
    }

    private void saveTo(String collection) {
        // Waits until the save dialog shows and has listed the default collection before choosing
        // or naming one.
        tap(product.findViewById(R.id.item_action_save));
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("My favourites"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // An existing collection is picked by clicking its name. Any other name goes into the
        // new-collection input, which is focused first as a user's tap would be.
        if (collection.equals("My favourites")) {
            click(dialog, collection);
        } else {
            EditText name = dialog.findViewById(R.id.collection_name_input);
            name.requestFocus();
            name.setText(collection);
        }
        click(dialog, home.getString(R.string._save));
        // After saving, the button text changes to the saved-in string naming the collection.
        app.waitFor(() -> AppRule.texts(product).contains(home.getString(R.string._saved_in, collection)));
    }

    @Test
    public void job19_aProductIsSavedToANewOrAnExistingCollection() throws Exception {
        openHome();
        openProduct("Linen dress", "Urban Style");
        saveTo("Summer");
        // Product 10 is the one just opened, and it must now count as saved.
        app.waitFor(() -> shows(home.getString(R.string._product_saved_in, "Summer")) && saved(10));
        synchronized (app.store()) {
            // The new collection must be listed after the default one.
            assertEquals(Arrays.asList("My favourites", "Summer"), Arrays.asList(app.store().collectionsOf(1001).get(0).title,
                    app.store().collectionsOf(1001).get(1).title));
        }

        back();
        openProduct("Silk blouse", "Urban Style");
        saveTo("My favourites");
        // Product 2 is the second product saved, this time into the existing default collection.
        app.waitFor(() -> saved(2));
    }

    @Test
    public void job19_theCollectionListPagesThroughToTheLastCollection() throws Exception {
        synchronized (app.store()) {
            // Adds twenty collections, ids 602 to 621 titled Looks 2 to Looks 21, so with the
            // default one they overflow the first page of 20.
            for (int i = 2; i <= 21; i++) {
                Store.Collection look = new Store.Collection();
                look.id = 600 + i;
                look.userId = 1001;
                look.title = "Looks " + i;
                app.store().collections.put(look.id, look);
            }
        }
        openHome();
        openProduct("Linen dress", "Urban Style");
        tap(product.findViewById(R.id.item_action_save));
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        app.waitFor(() -> list.getAdapter().getItemCount() == 20);
        scrollToEnd(list);
        // the loader row counts too: wait for the second page's collection itself
        app.waitFor(() -> {
            list.scrollBy(0, 100000);
            return AppRule.texts(dialog).contains("Looks 21");
        });
        click(dialog, "Looks 21");
        click(dialog, home.getString(R.string._save));
        app.waitFor(() -> {
            synchronized (app.store()) {
                // Collection 621 is Looks 21 (600 + 21), and it must now hold product 10.
                return app.store().collections.get(621L).products.containsKey(10L);
            }
        });
    }

    @Test
    public void job19_removingASaveTakesItOffMyProfileGrid() throws Exception {
        openHome();
        openMyProfile();
        app.waitFor(() -> shows("Running sneakers"));
        openProduct("Running sneakers", "Shoe Box");
        Button save = product.findViewById(R.id.item_action_save);
        // Product 5 is already saved in the default collection, so the button shows saved-in, and
        // tapping it removes the save.
        assertEquals(home.getString(R.string._saved_in, "My favourites"), save.getText().toString());
        tap(save);
        app.waitFor(() -> shows(home.getString(R.string._product_deleted)));
        assertEquals(home.getString(R.string._save), save.getText().toString());
        assertFalse(saved(5));

        // Back on the profile, the grid must have dropped the removed product and kept the other
        // one.
        back();
        assertTrue(shows("Floral summer dress"));
        assertFalse(shows("Running sneakers"));
    }

    @Test
    public void job20_aSaleAlertIsTurnedOnAndOffAndListedOnMyProfile() throws Exception {
        openHome();
        openProduct("Linen dress", "Urban Style");
        tap(product.findViewById(R.id.sale_alert));
        app.waitFor(() -> shows(home.getString(R.string._you_subscribe_to_sale_alert)));
        // While a sale alert is on, the save button is hidden, and the alert is stored as a
        // discount collection of user 1001 that holds product 10.
        assertFalse(product.findViewById(R.id.item_action_save).isShown());
        synchronized (app.store()) {
            assertTrue(app.store().collections.values().stream().anyMatch(c -> c.discount && c.userId == 1001 && c.products.containsKey(10L)));
        }

        openMyProfile();
        ((TabLayout) shown().getView().findViewById(R.id.tab_indicator)).getTabAt(2).select();
        app.waitFor(() -> shows("Linen dress"));
        // Clicks are kept inside the sale-awaiting tab's own view, found among the child fragments
        // by type, so a matching title in another tab is not hit.
        View list = ((ProfileFragment) shown()).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SaleAwaitingFragment).findFirst().get().getView();
        click(list, "Linen dress");
        product = waitShown(StreamDetailFragment.class).getView();
        app.waitFor(() -> AppRule.texts(product).contains(home.getString(R.string._you_awaiting_sale)));
        tap(product.findViewById(R.id.sale_alert));
        app.waitFor(() -> shows(home.getString(R.string._you_unsubscribe_to_sale_alert)));
        synchronized (app.store()) {
            // Turning the alert off must leave no discount collection holding product 10.
            assertTrue(app.store().collections.values().stream().noneMatch(c -> c.discount && c.products.containsKey(10L)));
        }
    }

    @Test
    public void job21_addToCartWithColourAndSize() throws Exception {
        openHome();
        openProduct("Running sneakers", "Shoe Box");
        Spinner colours = product.findViewById(R.id.color_spinner);
        Spinner sizes = product.findViewById(R.id.size_spinner);
        // Black is preselected; picking the second colour reloads the sizes, and size 41 is
        // offered for it.
        assertEquals("black", colours.getSelectedItem());
        colours.setSelection(1);
        app.waitFor(() -> AppRule.texts(sizes).contains("41"));
        tap(product.findViewById(R.id.item_action_buy));
        app.waitFor(() -> shows("Товар добавлен в корзину!"));
        ListView drawer = home.findViewById(R.id.left_drawer);
        // The drawer row one past SCREEN_CART must show the cart mark once an item is added.
        assertEquals(View.VISIBLE, drawer.getChildAt(DrawerActivity.SCREEN_CART + 1).findViewById(R.id.cart_mark).getVisibility());
        synchronized (app.store()) {
            // The first order's first row must hold product 5 with the colour and size chosen
            // above.
            Store.Item item = app.store().ordersOf(app.store().users.get(1001L)).get(0).rows.get(0);
            assertEquals(Arrays.asList(5L, "white", "41"), Arrays.asList(item.productId, item.color, item.size));
        }

        shadowOf(home).clickMenuItem(R.id.cart);
        waitShown(CartFragment.class);
        app.waitFor(() -> shows("Running sneakers"));
    }

    @Test
    public void job22_goToShopSendsTheBuyAndOpensTheShopInACustomTabThatShares() throws Exception {
        openHome();
        tap(home.findViewById(R.id.show_all_sales));
        waitShown(ProductsFragment.class);
        app.waitFor(() -> shows("Classic belt"));
        openProduct("Classic belt", "Leather & Co");
        Button buy = product.findViewById(R.id.item_action_buy);
        // A product sold through a shop's own site shows go-to-shop on its buy button and has no
        // colour choice.
        assertEquals(home.getString(R.string._go_to_shop), buy.getText().toString());
        assertFalse(product.findViewById(R.id.color_spinner).isShown());

        tap(buy);
        // The tap starts a custom tab on the product's shop page, and the product's buy counter
        // reaches 1 in the store.
        Intent tab = app.nextStarted();
        assertEquals("https://www.shop.example/goods/9", tab.getDataString());
        app.waitFor(() -> {
            synchronized (app.store()) {
                return app.store().products.get(9L).buys == 1;
            }
        });

        // Sending the tab's action-button PendingIntent must start a chooser around a send intent
        // whose text is the product's share link.
        Bundle share = tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE);
        ((PendingIntent) share.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT)).send();
        app.waitFor(() -> true);
        Intent chooser = app.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://www.shop.example/h/goods/9",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Leaving the product must return to the sales list.
        back();
        waitShown(ProductsFragment.class);
    }

    /** A phone's mail app, which takes shared texts. */
    private void installMailApp() {
        // A resolve entry for text/plain SEND gives the share provider an app to list; without it
        // the submenu built in share() would be empty.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Send";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(app.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
    }

    /** Picks the mail app offered by the screen's share item, as a user does; returns what it was sent. */
    private String share() {
        // Fills a new submenu from the toolbar's share provider, invokes its first entry (the mail
        // app), and returns the text of the intent that started.
        Menu menu = ((Toolbar) shown().getView().findViewById(R.id.toolbar)).getMenu();
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
        SubMenu apps = new MenuBuilder(home).addSubMenu("share");
        provider.onPrepareSubMenu(apps);
        ((MenuItemImpl) apps.getItem(0)).invoke();
        return app.nextStarted().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void job23_aProductAUserAndAShopAreShared() throws Exception {
        installMailApp();
        openHome();
        openProduct("Running sneakers", "Shoe Box");
        // The shared text is the title, a newline, then the product's link; the shop and the
        // profile below follow the same pattern.
        assertEquals("Running sneakers\nhttps://www.shop.example/h/goods/5", share());

        back();
        click("Shoe Box");
        waitShown(CompanyDetailFragment.class);
        assertEquals("Shoe Box\nhttps://www.shop.example/h/shop/2", share());

        openMyProfile();
        assertEquals("Anna\nhttps://www.shop.example/h/user/1001", share());
    }

    private DialogFragment ratePrompt() {
        // Null until the activity has shown the prompt with this tag.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("RateDialog");
    }

    /** Saves in Anna's "My favourites" (2 at the start) until she has this many saved products. */
    private void haveSaved(int count) {
        // Adds product ids in the key set's order until the collection holds count products.
        // putIfAbsent skips ids already in it, and a count at or below the current size adds
        // nothing; from the starting 2, count 10 adds 8.
        synchronized (app.store()) {
            Store.Collection favourites = app.store().collectionsOf(1001).get(0);
            for (long id : app.store().products.keySet()) {
                if (favourites.products.size() < count) {
                    favourites.products.putIfAbsent(id, id);
                }
            }
        }
    }

    /** The prompt the next save would bring, after its statistics request has had time to answer. */
    private DialogFragment promptAfterASave() {
        // Calls the activity's check directly, as a save would, then waits one wall-clock second
        // so the asynchronous statistics answer can arrive.
        home.showRateDialogIfNeeded();
        long end = System.currentTimeMillis() + 1000;
        app.waitFor(() -> System.currentTimeMillis() > end);
        return ratePrompt();
    }

    private int choice() {
        // Returns 0 when no choice has been stored yet.
        return new SettingsHelper(home).getSetting("user_rating_dialog_choice", 0);
    }

    @Test
    public void job48_theRatePromptAfterTheTenthSaveRemindsLaterAtTheNextTenAndRates() throws Exception {
        addProducts(10, false);
        haveSaved(10);
        openHome();
        click("Dresses");
        waitShown(ProductsFragment.class);
        app.waitFor(() -> shows("Dress 1"));
        // With ten saves already stored, saving one more through the screen must bring the prompt.
        openProduct("Dress 1", "Urban Style");
        saveTo("My favourites");
        app.waitFor(() -> ratePrompt() != null);
        tap(ratePrompt().getDialog().findViewById(R.id.remind_me_later));
        // Remind-me-later is stored, and an immediate second check shows no prompt.
        assertEquals(RateDialog.REMIND_ME_LATER, choice());
        assertNull(promptAfterASave());

        // At twenty saves the prompt returns; rate-now is stored, opens the store listing, and no
        // prompt follows.
        haveSaved(20);
        tap(promptAfterASave().getDialog().findViewById(R.id.rate_now));
        assertEquals(RateDialog.RATE_NOW, choice());
        assertEquals("market://details?id=com.milebex.zenmall", app.nextStarted().getDataString());
        assertNull(promptAfterASave());
    }

    @Test
    public void job48_theRatePromptWaitsForTenSavesAndDoNotShowAgainStopsIt() throws Exception {
        addProducts(10, false);
        haveSaved(9);
        openHome();
        // With nine saves no prompt appears; at ten it does, and do-not-show-again keeps it away
        // even at twenty.
        assertNull(promptAfterASave());
        haveSaved(10);
        tap(promptAfterASave().getDialog().findViewById(R.id.do_not_show_again));
        assertEquals(RateDialog.DO_NOT_SHOW_AGAIN, choice());
        haveSaved(20);
        assertNull(promptAfterASave());
    }

    @Test
    public void job21_aProductSoldOutMeanwhileIsRefusedAndThenShownNotAvailable() throws Exception {
        openHome();
        openProduct("Chelsea boots", "Shoe Box");
        // Product 7 is marked sold out only after its screen loaded, so the button still looks
        // enabled and the refusal can only come from the add request.
        synchronized (app.store()) {
            app.store().products.get(7L).isAvailable = false;
        }
        Button add = product.findViewById(R.id.item_action_buy);
        tap(add);
        // The toast text ends in a space, and it must match exactly.
        app.waitFor(() -> "The product is sold out ".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isEnabled());
        synchronized (app.store()) {
            // After the refusal the button stays enabled and no order exists.
            assertTrue(app.store().ordersOf(app.store().users.get(1001L)).isEmpty());
        }

        back();
        // Reopened, the screen loads the sold-out state: the buy button is disabled and reads
        // not-available.
        openProduct("Chelsea boots", "Shoe Box");
        add = product.findViewById(R.id.item_action_buy);
        assertFalse(add.isEnabled());
        assertEquals(home.getString(R.string._not_available), add.getText().toString());
    }
}
