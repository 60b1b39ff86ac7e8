/*
 * Robolectric tests for profile screens. They open the signed-in user's own profile from the
 * drawer header, or another user's profile through PlaceHolderActivity with only a user id. Tabs,
 * counts, galleries and follow buttons are driven through the views, and follow state is checked
 * directly in the backend store. Ids passed to follows() are the store's type codes: as these
 * tests use them, 1 is a user, 2 a shop and 3 a collection.
 */
package com.milebex.zenmall.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.GalleryActivity;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.activities.PlaceHolderActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.stream.CollectionDetailFragment;
import com.milebex.zenmall.fragments.stream.CompanyDetailFragment;
import com.milebex.zenmall.fragments.stream.ProfileCollectionFragment;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.orm.HelperFactory;
import com.milebex.zenmall.services.UpdateProfileService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Either HomeActivity or PlaceHolderActivity, whichever was opened last. shown(), texts() and
     * click() all read through it.
     */
    private DrawerActivity activity;

    @Before
    public void signIn() throws Exception {
        app.signIn("anna@example.com", "secret1");
    }

    /** My profile, as the drawer header opens it. */
    private void openMyProfile() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping the drawer header is what opens the user's own profile.
        activity.findViewById(R.id.user_info_layout).performClick();
        app.waitFor(() -> shown() instanceof ProfileFragment);
    }

    /** Another user's profile, as a notification opens it (no name given: the info request brings it). */
    private void openProfile(long userId) {
        // No name is passed, so the profile only shows a name after its info request answers.
        Intent intent = new Intent(app.app, PlaceHolderActivity.class).putExtra("user_id", userId)
                .putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.USER_PROFILE_SCREEN);
        activity = Robolectric.buildActivity(PlaceHolderActivity.class, intent).setup().get();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private List<String> texts() {
        return AppRule.texts(activity);
    }

    private void click(String text) {
        AppRule.clickText(activity.getWindow().getDecorView(), text);
    }

    private void tab(int position) {
        ((TabLayout) shown().getView().findViewById(R.id.tab_indicator)).getTabAt(position).select();
    }

    private boolean follows(int type, long id) {
        synchronized (app.store()) {
            // Checks whether account 1001, the signed-in user, follows the given item.
            return app.store().isFollowing(1001, type, id);
        }
    }

    @Test
    public void job28_profilesShowStatisticsInfoTabsGalleryAndEditProfile() throws Exception {
        // Makes one collection await a sale, which is what the "Awaiting sale 1" count checks.
        assertEquals(200, app.call("POST", "/api/v1/collections/wantdiscount/2", null));
        openMyProfile();
        app.waitFor(() -> texts().containsAll(asList("Anna", "Подписчики 1", "Products 2", "Collections 1",
                "Awaiting sale 1", "Floral summer dress", "Running sneakers")));
        // A user's own profile offers no Follow button.
        assertFalse(texts().contains("Follow"));
        tab(1);
        app.waitFor(() -> texts().containsAll(asList("New collection", "My favourites")));
        tab(2);
        app.waitFor(() -> texts().contains("Silk blouse"));

        shown().getView().findViewById(R.id.avatar).performClick();
        // The avatar tap starts GalleryActivity instead of showing a fragment.
        Intent gallery = app.nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(app.backend.baseUrl() + "/images/l_anna.png",
                gallery.getStringArrayListExtra(GalleryActivity.IMAGE_URLS).get(0));
        app.advance(500);
        shown().getView().findViewById(R.id.btn_edit_profile).performClick();
        app.waitFor(() -> shown() instanceof EditProfileFragment && texts().contains("anna@example.com"));

        openProfile(1004);
        app.waitFor(() -> texts().containsAll(asList("Ivan", "Follow", "Подписчики 0", "Подписки 2",
                "Products 2", "Collections 1", "Chelsea boots")));
        // Another user's profile shows no awaiting-sale count.
        assertFalse(texts().stream().anyMatch(text -> text.startsWith("Awaiting sale")));
        tab(1);
        app.waitFor(() -> texts().contains("Sneakers I like"));
        // The new-collection tile appears only on the user's own profile.
        assertFalse(texts().contains("New collection"));
    }

    private RecyclerView myCollections() {
        // Finds the collections tab among the profile's child fragments; get() throws if that tab
        // has not been created yet.
        return shown().getChildFragmentManager().getFragments().stream()
                .filter(tab -> tab instanceof ProfileCollectionFragment).findFirst().get()
                .getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void job28_myCollectionsPageOnFromWhereIWasOnReturn() throws Exception {
        // Sixty collections, so the list must page to show them all.
        for (int i = 1; i <= 60; i++) {
            assertEquals(200, app.call("POST", "/api/v1/collections", "{\"title\":\"Look " + i + "\"}"));
        }
        openMyProfile();
        tab(1);
        app.waitFor(() -> texts().contains("New collection"));
        myCollections().scrollToPosition(20);
        app.waitFor(() -> texts().contains("Look 19"));
        click("Look 19");
        app.waitFor(() -> shown() instanceof CollectionDetailFragment);
        activity.onBackPressed();
        // After the back press, the profile must show the collection the user left from, not the
        // top of the list.
        app.waitFor(() -> shown() instanceof ProfileFragment && texts().contains("Look 19"));

        RecyclerView list = myCollections();
        // A very long scroll reaches the end and asks for the remaining pages.
        list.scrollBy(0, 100000);
        // 62 items are the 60 created here plus the two seen on the own profile in the first test:
        // the new-collection tile and the existing collection.
        app.waitFor(() -> list.getAdapter().getItemCount() == 62);
        // Paging on from where the user was keeps the list beyond position 40 rather than
        // resetting it to the top.
        assertTrue(((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 40);
    }

    @Test
    public void job29_followAndUnfollowAUserFromTheProfileAndFromTheUserLists() {
        // Holding the store's monitor keeps the backend from answering, so the tap comes before
        // the follow state is known.
        synchronized (app.store()) { // the statistics wait until the tap
            openProfile(1004);
            click("Follow");
        }
        app.waitFor(() -> texts().contains("Подписчики 0"));
        // That first tap must not follow anyone; a second tap is needed once the state has loaded.
        assertFalse(follows(1, 1004)); // the follow state was not known yet
        click("Follow");
        app.waitFor(() -> follows(1, 1004));
        assertTrue(texts().containsAll(asList("Unfollow", "Подписчики 1")));
        click("Unfollow");
        app.waitFor(() -> !follows(1, 1004));
        assertTrue(texts().containsAll(asList("Follow", "Подписчики 0")));

        openMyProfile();
        app.waitFor(() -> texts().contains("Подписчики 1"));
        // Opens the list of the user's followers, which now holds user 1004.
        click("Подписчики 1");
        app.waitFor(() -> AppRule.row(activity.getWindow().getDecorView(), "Ivan") != null);
        AppRule.row(activity.getWindow().getDecorView(), "Ivan").findViewById(R.id.follow_button).performClick();
        app.waitFor(() -> follows(1, 1004));
    }

    @Test
    public void job30_myChangesElsewhereLeaveAnotherProfilesNameAndCountsAsTheyAre() throws Exception {
        // A newer modify date with a changed nickname makes the stored profile out of date.
        synchronized (app.store()) { // my profile was changed on another device
            app.store().users.get(1001L).nickname = "Anna K";
            app.store().users.get(1001L).modifyDate += 1000;
        }
        openProfile(1004);
        app.waitFor(() -> texts().contains("Подписки 2"));
        // Robolectric only records a started service, so the service is built and run here by
        // hand.
        Robolectric.buildService(UpdateProfileService.class, shadowOf(app.app).getNextStartedService()).create().startCommand(0, 1);
        RuntimeExceptionDao<User, Long> stored = new RuntimeExceptionDao<>(HelperFactory.getTCHelper(app.app).getUserDAO());
        app.waitFor(() -> stored.queryForId(1001L).getNickname().equals("Anna K")); // and it was posted
        // The other profile shown must keep user 1004's name, not take the updated one.
        assertTrue(AppRule.texts(shown().getView()).contains("Ivan"));

        click("Подписки 2");
        app.waitFor(() -> shown() instanceof SubscriptionsFragment);
        tab(1);
        app.waitFor(() -> texts().contains("Shoe Box"));
        AppRule.row(activity.getWindow().getDecorView(), "Shoe Box").findViewById(R.id.follow_button).performClick();
        // Following the shop from a list row is written to the store.
        app.waitFor(() -> follows(2, 2));
        activity.onBackPressed();
        // Back on the other user's profile, neither its name nor its following count may change.
        app.waitFor(() -> shown() instanceof ProfileFragment && texts().containsAll(asList("Ivan", "Подписки 2")));
    }

    @Test
    public void job30_followingsListPeopleShopsAndCollectionsOpenTheirScreensAndFollowFromARow() throws Exception {
        // Follows user 1004 and collection 2 through the API before the screen opens.
        assertEquals(200, app.call("POST", "/api/v1/follow/1004/?type=1", null));
        assertEquals(200, app.call("POST", "/api/v1/follow/2/?type=3", null));
        // Collection 6 has no cover and no products, which gives the row below nothing to load.
        synchronized (app.store()) { // Ivan's collection with no cover and no products yet
            Store.Collection wishlist = new Store.Collection();
            wishlist.id = 6;
            wishlist.userId = 1004;
            wishlist.title = "Wishlist";
            app.store().collections.put(wishlist.id, wishlist);
        }
        assertEquals(200, app.call("POST", "/api/v1/follow/6/?type=3", null));
        openMyProfile();
        // Four follows: the three added here and one the store already held.
        app.waitFor(() -> texts().contains("Подписки 4"));
        click("Подписки 4");
        app.waitFor(() -> shown() instanceof SubscriptionsFragment && texts().contains("Ivan"));
        click("Ivan");
        // User 1004 now has one follower, the signed-in user.
        app.waitFor(() -> shown() instanceof ProfileFragment && texts().contains("Подписчики 1"));
        activity.onBackPressed();

        app.waitFor(() -> shown() instanceof SubscriptionsFragment);
        tab(1);
        app.waitFor(() -> texts().contains("Urban Style"));
        click("Urban Style");
        app.waitFor(() -> shown() instanceof CompanyDetailFragment && texts().contains("Unfollow"));
        activity.onBackPressed();

        app.waitFor(() -> shown() instanceof SubscriptionsFragment);
        tab(2);
        app.waitFor(() -> texts().containsAll(asList("Best sneakers", "Wishlist")));
        // Best sneakers' row bound to the Wishlist, as on a scroll, shows none of its picture; then bound back
        View row = AppRule.row(activity.getWindow().getDecorView(), "Best sneakers");
        RecyclerView list = (RecyclerView) row.getParent();
        int own = list.getChildAdapterPosition(row);
        app.waitFor(() -> AppRule.loaded(row.findViewById(R.id.backdrop)));
        AppRule.rebind(row, list.getChildAdapterPosition(AppRule.row(list, "Wishlist")));
        // After rebinding to the collection with no cover, the backdrop picture must be cleared.
        assertFalse(AppRule.loaded(row.findViewById(R.id.backdrop)));
        // Rebinding to its own position makes the follow button act on Best sneakers again.
        AppRule.rebind(row, own);
        AppRule.row(activity.getWindow().getDecorView(), "Best sneakers").findViewById(R.id.follow_button).performClick();
        // The tap unfollows collection 2, which was followed at the start of this test.
        app.waitFor(() -> !follows(3, 2));
        click("Best sneakers");
        app.waitFor(() -> shown() instanceof CollectionDetailFragment && texts().contains("Running sneakers"));
    }
}
