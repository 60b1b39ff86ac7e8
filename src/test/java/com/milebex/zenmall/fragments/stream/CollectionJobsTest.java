/*
 * Robolectric tests cover collection screens for a signed-in user. One part is public shop and
 * user collections and following them; the other is the user's own collections being created,
 * renamed, given a cover and deleted. Screens are reached either through PlaceHolderActivity with
 * a collection id, as open() does, or from the home activity's profile. Results are checked on
 * screen through the rule's text helpers and in the backend store, read under its monitor.
 */
package com.milebex.zenmall.fragments.stream;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.activities.PlaceHolderActivity;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.ProfileFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    private DrawerActivity activity;

    @Before
    public void signIn() throws Exception {
        app.signIn("anna@example.com", "secret1");
    }

    /** A collection, opened with the extras a notification or the activity feed sends. */
    private void open(long collectionId) {
        // A long extra under "collection_id" with TOP_SCREEN set to COLLECTION_SCREEN makes the
        // activity start on that collection.
        Intent intent = new Intent(app.app, PlaceHolderActivity.class).putExtra("collection_id", collectionId)
                .putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.COLLECTION_SCREEN);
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

    /**
     * Returns null once the collection is deleted, which the delete steps wait for.
     */
    private Store.Collection stored(long id) {
        synchronized (app.store()) {
            return app.store().collections.get(id);
        }
    }

    /**
     * The store's monitor is taken on each call, so the check is made under the lock used for
     * every other store access.
     */
    private boolean followsCollection(long id) {
        synchronized (app.store()) {
            return app.store().isFollowing(1001, 3, id);
        }
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void job26_shopAndUserCollectionsShowTheirProductsAndCanBeFollowed() {
        open(2);
        // The counts line shows 3 products and 0 followers before the follow.
        app.waitFor(() -> texts().containsAll(asList("Best sneakers", "3 products · 0 followers", "Follow",
                "Running sneakers", "Canvas sneakers", "Chelsea boots")));
        click("Follow");
        // The follow is confirmed in the store first, then the button label is expected to read
        // Unfollow.
        app.waitFor(() -> followsCollection(2));
        assertTrue(texts().contains("Unfollow"));
        click("Unfollow");
        app.waitFor(() -> !followsCollection(2));

        // A second open replaces the activity field, so later helpers read the user's collection
        // screen.
        open(1020);
        app.waitFor(() -> texts().containsAll(asList("Sneakers I like", "Follow", "Running sneakers", "Chelsea boots")));
        click("Follow");
        app.waitFor(() -> followsCollection(1020));
        click("Chelsea boots");
        // Tapping a product in a collection opens its detail screen.
        app.waitFor(() -> shown() instanceof StreamDetailFragment);
    }

    @Test
    public void job27_createRenameRecoverAndDeleteMyCollections() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.user_info_layout).performClick();
        // The profile counter shows one collection before anything is created.
        app.waitFor(() -> shown() instanceof ProfileFragment && texts().contains("Collections 1"));
        ((TabLayout) shown().getView().findViewById(R.id.tab_indicator)).getTabAt(1).select();
        app.waitFor(() -> texts().contains("New collection"));

        click("New collection");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout name = dialog.findViewById(R.id.item_title);
        ok(dialog);
        // OK with an empty name sets the field's error and leaves the dialog open, so the same
        // dialog object takes the second OK.
        assertEquals("Enter a collection name", name.getError().toString());
        name.getEditText().setText("Holidays");
        ok(dialog);
        app.waitFor(() -> texts().containsAll(asList("Holidays", "Collections 2")));
        synchronized (app.store()) {
            // Index 1 is the new collection, after the one the user already had.
            assertEquals("Holidays", app.store().collectionsOf(1001).get(1).title);
        }

        click("My favourites");
        app.waitFor(() -> shown() instanceof CollectionDetailFragment && texts().contains("Running sneakers"));
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        app.advance(100);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.edit_field);
        title.setText("");
        ok(dialog);
        // The rename dialog rejects an empty name with the same error as creation.
        assertEquals("Enter a collection name", title.getError().toString());
        title.setText("Best of");
        ok(dialog);
        app.waitFor(() -> "Best of".equals(stored(1017).title));

        shadowOf(activity).clickMenuItem(R.id.change_photo);
        click("Running sneakers");
        // Picking a product as the cover stores that product's image URL as the collection's
        // cover.
        app.waitFor(() -> stored(1017).coverUrl != null);
        assertTrue(stored(1017).coverUrl.endsWith("/images/l_product5.png"));

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Deleting removes id 1017 from the store and returns to the profile, where the count
        // drops back to one and only the created collection remains.
        app.waitFor(() -> stored(1017) == null && shown() instanceof ProfileFragment);
        app.waitFor(() -> texts().contains("Collections 1") && texts().contains("Holidays"));
        assertFalse(texts().contains("Best of"));
    }

    @Test
    public void job27_myCollectionOpenedFromElsewhereIsDeletedToo() {
        open(1017);
        app.waitFor(() -> texts().containsAll(asList("My favourites", "Running sneakers")));
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Delete also works when the collection was opened through PlaceHolderActivity rather than
        // from the profile.
        app.waitFor(() -> stored(1017) == null);
    }
}
