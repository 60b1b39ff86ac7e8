/*
 * Robolectric tests drive the search screen of a signed-in home activity against the rule's
 * in-process backend store. They cover categories, recently viewed items, search history,
 * autocomplete, the four result tabs and the product filter dialog. Tests seed or inspect the
 * store inside synchronized blocks and open the search from the toolbar. They read the screen
 * through helpers that collect texts, adapter items or the first tab's product list. products()
 * and filter() need mResults, which is set by openResults or by the quilt test's own setup.
 */
package com.milebex.zenmall.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.adapters.ProductAdapter;
import com.milebex.zenmall.fragments.stream.CompanyDetailFragment;
import com.milebex.zenmall.fragments.stream.ProductsFragment;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.services.models.SearchItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    private HomeActivity mHome;
    /**
     * Set only after a submitted query has shown the results fragment; products() and filter()
     * dereference it, so calling them earlier throws a NullPointerException.
     */
    private SearchResultsFragment mResults;

    private Fragment shown() {
        return mHome.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private List<String> texts() {
        return AppRule.texts(mHome);
    }

    private SearchView field() {
        return (SearchView) mHome.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
    }

    /** Signed in as Anna: the stream's search action. */
    private void openSearch() throws Exception {
        app.signIn("anna@example.com", "secret1");
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // More than five texts on screen is taken as the sign that the home stream has loaded, so
        // the menu click lands on a ready screen.
        app.waitFor(() -> texts().size() > 5);
        shadowOf(mHome).clickMenuItem(R.id.action_search);
        app.waitFor(() -> shown() instanceof SearchFragment);
    }

    /** The rows of the search list, also those below the fold. */
    private List<String> items() {
        RecyclerView list = (RecyclerView) shown().getView().findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        // Reads the adapter's backing list rather than the RecyclerView's children, so rows that
        // were never laid out are counted too; every item is cast to SearchItem, so any other item
        // type would throw ClassCastException.
        for (Object item : ((RecyclerBindableAdapter<?, ?>) list.getAdapter()).getItems()) {
            titles.add(((SearchItem) item).title);
        }
        return titles;
    }

    private void type(String text) {
        // Passing false changes the query without submitting it, so only the suggestions react;
        // the advance then gives work triggered by the text time to run.
        field().setQuery(text, false);
        app.advance(500);
    }

    @Test
    public void job31_browseCategoriesRecentlyViewedTrendingHistoryAndAutocomplete() throws Exception {
        // The store is edited under its monitor, the same lock the tests take to read it back,
        // because the backend serves from this store while the activity runs.
        synchronized (app.store()) {
            app.store().userByEmail("anna@example.com").viewed.add(5L);
            app.store().userByEmail("anna@example.com").searches.add("dress");
            app.store().userByEmail("ivan@example.com").searches.add("boots");
        }
        openSearch();
        RecyclerView recent = (RecyclerView) shown().getView().findViewById(R.id.recently_viewed);
        // One recently viewed entry matches the single seeded viewed id, and the other user's
        // search "boots" must appear, so the list draws on more than the signed-in user's own
        // history.
        app.waitFor(() -> recent.getAdapter().getItemCount() == 1 && items().contains("boots"));

        // the field's focus shows the history; its footer clears it
        field().findViewById(android.support.v7.appcompat.R.id.search_src_text).requestFocus();
        // The seeded "dress" entry appears only once the inner text field of the appcompat
        // SearchView has focus.
        app.waitFor(() -> texts().contains("dress"));
        AppRule.clickText(shown().getView(), mHome.getString(R.string.label_clear_search_history));
        // After the history is cleared the category entries come back; the store check below
        // confirms the clear reached the backend rather than only the list.
        app.waitFor(() -> texts().contains("For women"));
        synchronized (app.store()) {
            assertTrue(app.store().userByEmail("anna@example.com").searches.isEmpty());
        }

        // women's categories, a category's children, a leaf's products
        AppRule.clickText(shown().getView(), "For women");
        app.waitFor(() -> texts().contains("Accessories"));
        assertFalse(texts().contains("Men"));
        AppRule.clickText(shown().getView(), "Women");
        app.waitFor(() -> texts().contains("Dresses") && texts().contains("Blouses"));
        AppRule.clickText(shown().getView(), "Dresses");
        app.waitFor(() -> shown() instanceof ProductsFragment && texts().contains("Linen dress"));
        mHome.onBackPressed();
        app.waitFor(() -> shown() instanceof SearchFragment);

        // autocomplete starts at three letters
        type("iv");
        // The real sleep plus extra advanced time rule out the two-letter results merely arriving
        // late, so their absence means no lookup ran.
        Thread.sleep(300);
        app.advance(100);
        assertFalse(texts().contains("Ivan"));
        type("iva");
        // Three letters is the threshold, so the people section header and the matching user's
        // name must both show.
        app.waitFor(() -> texts().containsAll(Arrays.asList(mHome.getString(R.string._peoples), "Ivan")));
        type("lea");
        // One query fills several sections at once: the query itself as a row, then a shops header
        // with its shop and a collections header with its collection.
        app.waitFor(() -> texts().containsAll(Arrays.asList("lea", mHome.getString(R.string._shops), "Leather & Co",
                mHome.getString(R.string._collections), "Leather classics")));
        AppRule.clickText(shown().getView(), "Leather & Co");
        app.waitFor(() -> shown() instanceof CompanyDetailFragment);
    }

    private List<String> products() {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 0 is the products tab; the lookup returns null until that tab's fragment
        // exists.
        Fragment tab = mResults.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.product_list);
        List<String> titles = new ArrayList<>();
        for (Product product : ((ProductAdapter) list.getAdapter()).getItems()) {
            titles.add(product.title);
        }
        return titles;
    }

    /** Opens the filter dialog, lets it load the choices, changes it and taps a button. */
    private void filter(int button, Runnable change) {
        mResults.getView().findViewById(R.id.fab).performClick();
        // The dialog is changed only after its lower price hint ends with 1245, the lowest seeded
        // price, which shows the backend's choices have filled the dialog.
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.lower_value)).getHint().toString().endsWith("1245"));
        // Choices persist between openings of the dialog, so each call adds to what earlier calls
        // set until the neutral button resets them.
        change.run();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** The results of the query "a": ten products. */
    private void openResults() throws Exception {
        openSearch();
        // Submitting with true replaces the search list with the results fragment.
        field().setQuery("a", true);
        app.waitFor(() -> shown() instanceof SearchResultsFragment);
        mResults = (SearchResultsFragment) shown();
        app.waitFor(() -> products().size() == 10);
    }

    private EditText price(int id) {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void job32_resultsInFourTabsAndTheProductFilter() throws Exception {
        openResults();
        synchronized (app.store()) {
            // getFirst shows the newest query sits at the head of the user's history.
            assertEquals("a", app.store().userByEmail("anna@example.com").searches.getFirst());
        }
        TabLayout tabs = (TabLayout) mResults.getView().findViewById(R.id.tab_indicator);
        String[] firstOfTab = {"Urban Style", "Ivan", "Leather classics"};
        for (int i = 0; i < firstOfTab.length; i++) {
            // Tab 0 holds products; tabs 1 to 3 are checked for their expected first entry, and
            // tab 0 is reselected afterwards because products() reads that tab.
            tabs.getTabAt(i + 1).select();
            String expected = firstOfTab[i];
            app.waitFor(() -> texts().contains(expected));
        }
        tabs.getTabAt(0).select();

        // colours and order, from the backend's choices
        filter(Dialog.BUTTON_POSITIVE, () -> {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            dialog.findViewById(R.id.color_layout).performClick();
            app.waitFor(() -> AppRule.texts(dialog).containsAll(Arrays.asList("beige", "black", "blue", "brown", "red", "white")));
            AppRule.clickText(dialog, "beige");
            AppRule.clickText(dialog, "brown");
            dialog.findViewById(R.id.arrow_back).performClick();
            // Once the colour list is left with the back arrow, the summary counts the chosen
            // colours: 2 here, for beige and brown.
            app.waitFor(() -> AppRule.texts(dialog).contains(mHome.getString(R.string._checked_with_colon, 2)));
            dialog.findViewById(R.id.cheaper).performClick();
        });
        // Two colours narrow the ten results to two, and the cheaper order fixes their sequence.
        app.waitFor(() -> products().equals(Arrays.asList("Linen dress", "Chelsea boots")));
        // an upper price
        filter(Dialog.BUTTON_POSITIVE, () -> ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.upper_value)).setText("5000"));
        // The upper bound stacks on the colours and order already set, leaving one of the two
        // products.
        app.waitFor(() -> products().equals(Arrays.asList("Linen dress")));
        // discounted only: nothing left, the no-results message
        filter(Dialog.BUTTON_POSITIVE, () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_products_with_discount).performClick());
        // With the discount switch added to the earlier choices nothing matches, and the message,
        // formatted with the query and followed by a space and a fixed suffix, replaces the list.
        app.waitFor(() -> texts().contains(mHome.getString(R.string._search_no_results, "a") + " \uD83D\uDC7B"));
        assertTrue(products().isEmpty());
        // Reset clears the filter
        filter(Dialog.BUTTON_NEUTRAL, () -> { });
        // The neutral button clears every choice, so all ten results for "a" return.
        app.waitFor(() -> products().size() == 10);
    }

    @Test
    public void job32_aClearedPriceDropsItsBoundAHugeOneIsKeptAndCancelBeforeTheChoicesIsSafe() throws Exception {
        openResults();
        filter(Dialog.BUTTON_POSITIVE, () -> price(R.id.upper_value).setText("3000"));
        // An upper bound of 3000 halves the ten results to five.
        app.waitFor(() -> products().size() == 5);
        // the reopened dialog shows the bound; clearing it removes it
        filter(Dialog.BUTTON_POSITIVE, () -> {
            // The reopened dialog restores the saved bound as text; emptying the field removes the
            // bound rather than treating it as zero.
            assertEquals("3000", price(R.id.upper_value).getText().toString());
            price(R.id.upper_value).setText("");
        });
        app.waitFor(() -> products().size() == 10);
        // a lower price beyond an int: nothing costs that much
        filter(Dialog.BUTTON_POSITIVE, () -> price(R.id.lower_value).setText("99999999999"));
        app.waitFor(() -> texts().contains(mHome.getString(R.string._search_no_results, "a") + " \uD83D\uDC7B"));

        // Cancel while the dialog's choices are still on their way
        synchronized (app.store()) {
            // Holding the store's monitor keeps the backend from answering the dialog's choices,
            // so the cancel below happens while they are still pending.
            mResults.getView().findViewById(R.id.fab).performClick();
            // Idling the main looper runs the queued UI work, so the dialog is showing before its
            // button is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The empty list shows the huge lower bound is still in force, so cancelling left the
        // filter unchanged.
        assertTrue(products().isEmpty());
    }

    @Test
    public void job32_aResetFilterPagesAgainAndAnEmptyLastPageKeepsTheResults() throws Exception {
        synchronized (app.store()) {
            for (int i = 0; i < 100; i++) {  // 100 quilts, the first 10 on sale; the lowest price is 1245
                Store.Product p = new Store.Product();
                p.id = 100 + i;
                p.companyId = 1;
                p.serviceId = 11;
                p.title = "Quilt " + (i + 1);
                p.vendor = "Home";
                p.price = 1300 + i;
                // Only the first ten quilts have a sale percent, so the discount-only filter later
                // yields exactly ten.
                p.salePercent = i < 10 ? "-5%" : null;
                p.salePrice = 1245 + i;
                p.imageUrl = app.backend.baseUrl() + "/images/m_dress.jpg";
                app.store().products.put(p.id, p);
            }
        }
        openSearch();
        field().setQuery("quilt", true);
        app.waitFor(() -> shown() instanceof SearchResultsFragment);
        mResults = (SearchResultsFragment) shown();
        // Fifty of the hundred quilts arrive first, one page of this feed.
        app.waitFor(() -> products().size() == 50);
        // discounted only: one short page, the last of that feed
        filter(Dialog.BUTTON_POSITIVE, () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_products_with_discount).performClick());
        // Ten discounted quilts make one page shorter than fifty, which ends that feed.
        app.waitFor(() -> products().size() == 10);
        // reset: all the quilts again, page by page, to an empty last page
        filter(Dialog.BUTTON_NEUTRAL, () -> { });
        app.waitFor(() -> products().size() == 50);
        RecyclerView list = (RecyclerView) mResults.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.product_list);
        // Scrolling far past the end loads the next page, bringing the list to all hundred quilts.
        list.scrollBy(0, 100000);
        app.waitFor(() -> products().size() == 100);
        list.scrollBy(0, 100000);
        app.waitFor(() -> true);
        // The second scroll asks for a page past the last one; its empty answer must neither drop
        // the loaded quilts nor show the no-results message.
        assertEquals(100, products().size());
        assertFalse(texts().contains(mHome.getString(R.string._search_no_results, "quilt") + " \uD83D\uDC7B"));
    }
}
