/*
 * Robolectric tests that drive HomeActivity through the feed, the interest chooser, the people,
 * shop and interest finder, and the trend filter dialog. Each test first opens the screen with
 * openHome or openInterests, which set the shared home field that every tap and text helper reads.
 * Then it checks both the shown views and the in-memory backend Store. Store reads and writes sit
 * in synchronized blocks on app.store(), and app.waitFor polls a condition until the app's
 * requests have answered. The private helpers read list contents from adapters or laid-out rows
 * and open the filter dialog once its gender and categories have loaded.
 */
package com.milebex.zenmall.fragments.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.adapters.ProductAdapter;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends HomeJobs {

    /**
     * Reads the adapter's bound Product list rather than the laid-out rows, so titles scrolled off
     * screen are included; it assumes the list's adapter is a ProductAdapter.
     */
    private List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Product product : ((ProductAdapter) list.getAdapter()).getItems()) {
            titles.add(product.title);
        }
        return titles;
    }

    @Test
    public void job13_myFeedPagesThroughAndOpensAProduct() throws Exception {
        // Adds 55 dresses to the catalogue so the feed spans several pages: the waits expect 50
        // items after the first load and 60 after one scroll to the end.
        addProducts(55, false);
        openHome();
        click("MY FEED");
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.product_list);
        app.waitFor(() -> feed.getAdapter().getItemCount() == 50);
        scrollToEnd(feed);
        app.waitFor(() -> feed.getAdapter().getItemCount() == 60);
        // A second scroll brings the later rows into view, so that click can find the fixture
        // product by its text.
        scrollToEnd(feed);

        click(feed, "Floral summer dress");
        // The tapped product must open its detail screen with product id 1 in the fragment's
        // arguments.
        assertEquals(1, waitShown(StreamDetailFragment.class).getArguments().getLong(StreamDetailFragment.PRODUCT_ID));
    }

    /** A new user, Olga, whose empty feed leads to choosing interests. */
    private ActivityController<HomeActivity> openInterests() throws Exception {
        // The new account follows nothing, so its feed comes back empty and the empty-feed label
        // with its configure link is shown.
        synchronized (app.store()) {
            app.store().register("olga@example.com", Store.md5("secret3"), "Olga", 2, 0);
        }
        app.signIn("olga@example.com", "secret3");
        // The controller is returned so a test can recreate the activity, as a screen turn does.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        app.waitFor(() -> shows(home.getString(R.string.label_feed_empty)));
        click(home.getString(R.string.label_configure_feed));
        return controller;
    }

    @Test
    public void job13_14_anEmptyFeedLeadsToChoosingInterestsThatFillIt() throws Exception {
        openInterests();

        View learning = waitShown(StreamLearningFragment.class).getView();
        View next = learning.findViewById(R.id.next);
        app.waitFor(() -> shows("Dresses"));
        // The next button stays hidden until at least one interest has been picked.
        assertFalse(next.isShown());
        click(learning, "Dresses");
        assertTrue(next.isShown());
        ((ViewPager) learning.findViewById(R.id.pager)).setCurrentItem(1);
        click(learning, "Jeans");
        // Picking an interest follows it at once, before next is tapped, so the store must hold
        // follows of rubrics 11 and 22 for the new user.
        app.waitFor(() -> {
            synchronized (app.store()) {
                long olga = app.store().userByEmail("olga@example.com").id;
                return app.store().isFollowing(olga, Store.RUBRIC, 11) && app.store().isFollowing(olga, Store.RUBRIC, 22);
            }
        });
        tap(next);
        waitShown(StreamFragment.class);
        // Passing true as the default means a false result can only come from a stored value,
        // which proves finishing the chooser wrote the setting.
        assertFalse(new SettingsHelper(home).getSetting("first_start_followers", true));
        app.waitFor(() -> shows(home.getString(R.string._your_feed_ready)));
        // Once the followed rubrics are set, the feed must list exactly these three products, in
        // this order.
        assertEquals(Arrays.asList("Linen dress", "Slim jeans", "Floral summer dress"), titles((RecyclerView) home.findViewById(R.id.product_list)));
    }

    @Test
    public void job14_interestsChosenAfterTheScreenTurnsConfigureTheFeed() throws Exception {
        ActivityController<HomeActivity> controller = openInterests();
        waitShown(StreamLearningFragment.class);
        // recreate() yields a new activity instance, and home is reassigned because every helper
        // looks views up through it.
        home = controller.recreate().get();
        View learning = waitShown(StreamLearningFragment.class).getView();
        app.waitFor(() -> shows("Dresses"));
        click(learning, "Dresses");
        tap(learning.findViewById(R.id.next));
        waitShown(StreamFragment.class);
        // The interest chosen on the recreated screen must still finish the chooser and clear the
        // first-start setting.
        assertFalse(new SettingsHelper(home).getSetting("first_start_followers", true));
    }

    @Test
    public void job15_findPeopleShopsAndInterestsAndFollowThem() throws Exception {
        openHome();
        shadowOf(home).clickMenuItem(R.id.peoples);
        waitShown(FindFollowersFragment.class);
        app.waitFor(() -> shows("Ivan"));
        // The follow button is looked up inside the row that shows the person's name.
        tap(AppRule.row(home.getWindow().getDecorView(), "Ivan").findViewById(R.id.follow_button));
        click("Ivan");
        // Opening the person shows a profile for user id 1004.
        assertEquals(1004, waitShown(ProfileFragment.class).getArguments().getLong("user_id"));
        // Two pops: one leaves the profile, the other leaves the people finder.
        back();
        back();

        shadowOf(home).clickMenuItem(R.id.interests);
        waitShown(FindFollowersFragment.class);
        app.waitFor(() -> shows("Dresses"));
        click("Dresses");
        back();

        // Shop 4 is flagged recommended so it joins the recommended shops, but it has no cover
        // image or products.
        synchronized (app.store()) { // a recommended shop with no cover and no products yet
            Store.Company fresh = new Store.Company();
            fresh.id = 4;
            fresh.name = "Fresh Finds";
            fresh.gender = 3;
            fresh.recommended = true;
            app.store().companies.put(fresh.id, fresh);
        }
        tap(home.findViewById(R.id.show_all_shops));
        waitShown(FindFollowersFragment.class);
        app.waitFor(() -> shows("Shoe Box"));
        // Shoe Box's row bound to the new shop, as on a scroll, shows none of Shoe Box's picture; then bound back
        View shop = AppRule.row(home.getWindow().getDecorView(), "Shoe Box");
        // The row's own adapter position is kept so it can be bound back to its shop after the
        // check.
        int own = ((RecyclerView) shop.getParent()).getChildAdapterPosition(shop);
        // The backdrop must have loaded first; otherwise an empty backdrop after the rebind would
        // prove nothing about it being cleared.
        app.waitFor(() -> AppRule.loaded(shop.findViewById(R.id.backdrop)));
        // Binding the row to adapter position 2, where the new shop is listed, must show its name
        // and leave no loaded image from the previous binding.
        AppRule.rebind(shop, 2);
        assertTrue(AppRule.texts(shop).contains("Fresh Finds") && !AppRule.loaded(shop.findViewById(R.id.backdrop)));
        AppRule.rebind(shop, own);
        // The row is looked up again by text after being bound back, then its follow button is
        // tapped.
        tap(AppRule.row(home.getWindow().getDecorView(), "Shoe Box").findViewById(R.id.follow_button));
        // All three follows made above must reach the store for user 1001: the person 1004, rubric
        // 11 and shop 2.
        app.waitFor(() -> {
            synchronized (app.store()) {
                return app.store().isFollowing(1001, Store.USER, 1004) && app.store().isFollowing(1001, Store.RUBRIC, 11)
                        && app.store().isFollowing(1001, Store.SHOP, 2);
            }
        });
        click("Shoe Box");
        assertEquals(2, waitShown(CompanyDetailFragment.class).getArguments().getInt(CompanyDetailFragment.COMPANY_ID));
    }

    @Test
    public void job15_aShopTabThatCameBackEmptyShowsNoSpinnerWhenShownAgain() throws Exception {
        // With no shop recommended, the recommended tab's load comes back empty.
        synchronized (app.store()) {
            app.store().companies.values().forEach(shop -> shop.recommended = false);
        }
        openHome();
        tap(home.findViewById(R.id.show_all_shops));
        ViewPager pager = waitShown(FindFollowersFragment.class).getView().findViewById(R.id.pager);
        app.waitFor(() -> shows("Shoe Box"));
        // Jumps three pages away without animation and back again, so the first tab is shown anew
        // after its empty answer; each waitFor(() -> true) lets one round of pending work run.
        pager.setCurrentItem(3, false);
        app.waitFor(() -> true);
        pager.setCurrentItem(0, false);
        app.waitFor(() -> true);
        // The recommended tab is picked among the child fragments by the isRecommended=true query
        // in its URL argument, not by its position.
        View recommended = ((FindFollowersFragment) shown()).getChildFragmentManager().getFragments().stream()
                .filter(tab -> tab.getArguments().getString(FollowerShopFragment.URL).contains("isRecommended=true"))
                .findFirst().get().getView();
        assertFalse(recommended.findViewById(R.id.progress).isShown());
    }

    /**
     * The dialog shown before the tap is kept, so a new dialog can be told apart from an older one
     * still reported as latest.
     */
    private View openTrendFilters(StreamTrendsFragment trends, int checkedGender) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(trends.getView().findViewById(R.id.fab));
        app.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Returns only once the expected gender is checked and at least one category box is laid
        // out.
        app.waitFor(() -> ((RadioButton) dialog.findViewById(checkedGender)).isChecked() && categories(dialog).size() > 0);
        return dialog;
    }

    /** The category check boxes, scrolled into view below the dialog's header. */
    private List<String> categories(View dialog) {
        // Scrolling far down and advancing 100 ms lets the list lay out the rows below the header;
        // only rows currently attached are read, and rows without a check box are skipped.
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        list.scrollBy(0, 10000);
        app.advance(100);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.checkbox);
            if (box != null) {
                shown.add(((CheckBox) box).getText().toString());
            }
        }
        return shown;
    }

    @Test
    public void job16_trendFiltersLoadChangeSaveAndReset() throws Exception {
        openHome();
        tap(home.findViewById(R.id.show_all_trends));
        StreamTrendsFragment trends = waitShown(StreamTrendsFragment.class);
        RecyclerView grid = trends.getView().findViewById(R.id.recycler_view);
        app.waitFor(() -> titles(grid).contains("Linen dress"));

        // Anna's saved filter: women
        View dialog = openTrendFilters(trends, R.id.female);
        assertTrue(categories(dialog).contains("Women"));
        tap(dialog.findViewById(R.id.male));
        // Switching gender reloads the categories: the women's entry must go and the men's entry
        // appear.
        app.waitFor(() -> !categories(dialog).contains("Women") && categories(dialog).contains("Men"));
        ((EditText) dialog.findViewById(R.id.lower_value)).setText("2000");
        ((EditText) dialog.findViewById(R.id.upper_value)).setText("9000");
        tap(dialog.findViewById(R.id.expensive));
        click(dialog, "Shoes");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Male gender, the 2000 to 9000 price range, the expensive order and the shoes category
        // narrow the grid to these two products.
        app.waitFor(() -> titles(grid).equals(Arrays.asList("Chelsea boots", "Running sneakers")));
        synchronized (app.store()) {
            Store.Filter filter = app.store().userByEmail("anna@example.com").filter;
            // Traced from the dialog inputs: male is stored as gender 1, the typed bounds as 2000
            // and 9000, expensive as direction 2, and the shoes category as id 3.
            assertEquals(Arrays.asList(1, 2000, 9000, 2), Arrays.asList(filter.gender, filter.priceFrom, filter.priceTo, filter.priceDirection));
            assertEquals(Arrays.asList(3L), filter.ids);
        }

        openTrendFilters(trends, R.id.male);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.waitFor(() -> titles(grid).contains("Linen dress"));
        synchronized (app.store()) {
            Store.Filter filter = app.store().userByEmail("anna@example.com").filter;
            // After the reset, the stored filter is gender 2 with zero prices, zero direction and
            // no category ids.
            assertEquals(Arrays.asList(2, 0, 0, 0), Arrays.asList(filter.gender, filter.priceFrom, filter.priceTo, filter.priceDirection));
            assertTrue(filter.ids.isEmpty());
        }
    }

    /** The categories the dialog's list holds, also those below the fold. */
    private List<String> services(View dialog) {
        List<String> titles = new ArrayList<>();
        // Unlike categories, this reads every item bound to the adapter, including rows not laid
        // out, so duplicates anywhere in the list would show.
        for (Object service : ((RecyclerBindableAdapter<?, ?>) ((RecyclerView) dialog.findViewById(R.id.recycler_view)).getAdapter()).getItems()) {
            titles.add(((Service) service).getTitle());
        }
        return titles;
    }

    @Test
    public void job16_genderReloadsShowOnlyTheCheckedGenderAndAHugePriceIsSaved() throws Exception {
        openHome();
        tap(home.findViewById(R.id.show_all_trends));
        View dialog = openTrendFilters(waitShown(StreamTrendsFragment.class), R.id.female);
        List<String> women = services(dialog);

        // two quick switches: only the last gender's categories, once each
        dialog.findViewById(R.id.male).performClick();
        dialog.findViewById(R.id.female).performClick();
        app.waitFor(() -> true);
        assertEquals(women, services(dialog));

        // an upper price beyond an int is saved as the largest one
        ((EditText) dialog.findViewById(R.id.upper_value)).setText("99999999999");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(() -> {
            synchronized (app.store()) {
                return app.store().userByEmail("anna@example.com").filter.priceTo == Integer.MAX_VALUE;
            }
        });
    }
}
