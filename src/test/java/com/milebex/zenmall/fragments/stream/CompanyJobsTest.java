/*
 * Robolectric tests cover a shop's screens for a signed-in user: details, statistics, tabs, the
 * description sheet, the gallery and followers. They also follow the shop from its screen, from a
 * product and from the subscription lists. open() starts PlaceHolderActivity on a chosen screen
 * with the extras a notification sends. The tests then move between fragments in the content frame
 * and check the texts shown and the follow state in the backend store. Two tests hold the store's
 * monitor so the server answers only after the user has left a screen.
 */
package com.milebex.zenmall.fragments.stream;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.GalleryActivity;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.activities.PlaceHolderActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.SubscriptionsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    private DrawerActivity activity;

    @Before
    public void signIn() throws Exception {
        app.signIn("anna@example.com", "secret1");
    }

    /** A screen of PlaceHolderActivity, opened with the extras a notification sends. */
    private void open(int screen, String key, Object id) {
        Intent intent = new Intent(app.app, PlaceHolderActivity.class).putExtra(PlaceHolderActivity.TOP_SCREEN, screen)
                .putExtra("company_name", "Shoe Box");
        // The extra keeps the boxed type of id: an Integer goes in as int, anything else is
        // unboxed as long. So "company_id" arrives as int and "product_id" as long, since the
        // callers pass 2 and 5L. Any other type would throw ClassCastException.
        intent = id instanceof Integer ? intent.putExtra(key, (int) id) : intent.putExtra(key, (long) id);
        activity = Robolectric.buildActivity(PlaceHolderActivity.class, intent).setup().get();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private List<String> texts() {
        return AppRule.texts(activity);
    }

    private boolean followsShop(int id) {
        synchronized (app.store()) {
            return app.store().isFollowing(1001, 2, id);
        }
    }

    @Test
    public void job24_aShopShowsDetailsStatisticsTabsDescriptionGalleryAndFollowers() {
        open(PlaceHolderActivity.COMPANY_SCREEN, "company_id", 2);
        // The follower counter reads 1 here and rises to 2 after following, as the follow test
        // shows.
        app.waitFor(() -> texts().containsAll(asList("Shoe Box", "Подписчики 1", "Products 3", "Collections 1",
                "Stories 1", "Running sneakers", "Canvas sneakers")));
        TabLayout tabs = (TabLayout) view(R.id.tab_indicator);
        tabs.getTabAt(1).select();
        // Tab 1 lists the shop's collections and tab 2 its stories.
        app.waitFor(() -> texts().contains("Best sneakers"));
        tabs.getTabAt(2).select();
        app.waitFor(() -> texts().contains("Sneaker season"));

        assertTrue(texts().contains("Sneakers, boots and shoes for the whole family"));
        // The behaviour belongs to the description's parent view, which is the bottom sheet.
        BottomSheetBehavior sheet = BottomSheetBehavior.from((View) view(R.id.description).getParent());
        view(R.id.shop_info).performClick();
        app.advance(1000);
        // Each click gets a second of advanced time before the sheet state is read.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        view(R.id.close_button).performClick();
        app.advance(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        view(R.id.avatar).performClick();
        Intent gallery = app.nextStarted();
        // Tapping the avatar starts GalleryActivity instead of changing fragment.
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        view(R.id.btn_followers).performClick();
        app.waitFor(() -> shown() instanceof FollowersFragment && texts().contains("Ivan"));
        activity.onBackPressed();
        // Back returns from the followers list to the shop screen.
        app.waitFor(() -> shown() instanceof CompanyDetailFragment);
        ((TabLayout) view(R.id.tab_indicator)).getTabAt(1).select();
        app.waitFor(() -> texts().contains("Best sneakers"));
        AppRule.clickText(shown().getView(), "Best sneakers");
        // A collection in the shop's tab opens its detail with its products.
        app.waitFor(() -> shown() instanceof CollectionDetailFragment && texts().contains("Chelsea boots"));
    }

    @Test
    public void job24_aShopLeftBeforeItsStatisticsArriveLeavesTheProductShown() {
        open(PlaceHolderActivity.PRODUCT_SCREEN, "product_id", 5L);
        app.waitFor(() -> texts().contains("Running sneakers"));
        // the server answers the shop only after the user has gone back
        synchronized (app.store()) {
            // While the test holds the store's monitor the shop screen opens without its data, and
            // the back press comes before any answer.
            view(R.id.shop_info).performClick();
            app.advance(100);
            assertTrue(shown() instanceof CompanyDetailFragment);
            activity.onBackPressed();
            app.advance(1000);
        }
        // The late answer must not replace or break the product screen the user returned to.
        app.waitFor(() -> shown() instanceof StreamDetailFragment && texts().contains("Running sneakers"));
    }

    @Test
    public void job25_followAndUnfollowAShopFromItsScreenAndFromAProduct() {
        open(PlaceHolderActivity.COMPANY_SCREEN, "company_id", 2);
        app.waitFor(() -> texts().containsAll(asList("Follow", "Подписчики 1")));
        AppRule.clickText(shown().getView(), "Follow");
        // Following shows a confirmation naming the shop and updates the counter.
        app.waitFor(() -> followsShop(2) && texts().contains("You now follow Shoe Box"));
        assertTrue(texts().containsAll(asList("Unfollow", "Подписчики 2")));
        AppRule.clickText(shown().getView(), "Unfollow");
        app.waitFor(() -> !followsShop(2));
        assertTrue(texts().containsAll(asList("Follow", "Подписчики 1")));

        open(PlaceHolderActivity.PRODUCT_SCREEN, "product_id", 5L);
        app.waitFor(() -> texts().contains("Running sneakers"));
        // The product screen's follow button toggles the same shop follow as the shop screen.
        view(R.id.follow_button).performClick();
        app.waitFor(() -> followsShop(2));
        view(R.id.follow_button).performClick();
        app.waitFor(() -> !followsShop(2));
    }

    @Test
    public void job25_aShopFollowedInTheShopListsAndOnItsScreenStaysInStepInBoth() throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.user_info_layout).performClick();
        // The profile's subscriptions counter opens the subscriptions list.
        app.waitFor(() -> texts().contains("Подписки 1"));
        AppRule.clickText(activity.getWindow().getDecorView(), "Подписки 1");
        app.waitFor(() -> shown() instanceof SubscriptionsFragment);
        ((TabLayout) view(R.id.tab_indicator)).getTabAt(1).select();
        // Tab 1 lists followed shops; the test waits until the shop's row is present.
        app.waitFor(() -> AppRule.row(shown().getView(), "Urban Style") != null);

        AppRule.row(shown().getView(), "Urban Style").findViewById(R.id.follow_button).performClick();
        // The row's own button unfollows the shop in the store.
        app.waitFor(() -> !followsShop(1));
        AppRule.clickText(shown().getView(), "Urban Style");
        // The shop screen opened next already shows 0 followers, in step with the unfollow.
        app.waitFor(() -> shown() instanceof CompanyDetailFragment && texts().contains("Подписчики 0"));
        AppRule.clickText(shown().getView(), "Follow");
        app.waitFor(() -> followsShop(1) && texts().contains("You now follow Urban Style"));
        activity.onBackPressed();
        app.waitFor(() -> shown() instanceof SubscriptionsFragment && texts().contains("Urban Style"));
        ((TabLayout) view(R.id.tab_indicator)).getTabAt(1).select();
        // The tab is selected again after going back, before the row is looked up.
        app.waitFor(() -> AppRule.row(shown().getView(), "Urban Style") != null);
        // The row now shows Unfollow, so the list picked up the follow made on the shop screen.
        assertTrue(AppRule.texts(AppRule.row(shown().getView(), "Urban Style")).contains("Unfollow"));
    }
}
