/*
 * Robolectric tests for the activity feed, which drawer row 2 opens as an EventLogFragment, and
 * for the messages screen on drawer row 3. Each test seeds the backend store's event list while
 * holding the store's monitor, signs in and builds HomeActivity, picks the drawer row, then waits
 * on the feed list's row count. That count includes a header row, a footer row and, while more
 * pages may follow, a loader row. The helpers add the list's header count to every event index, so
 * event(i) and tap(i) always address the same adapter item.
 */
package com.milebex.zenmall.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.fragments.stream.CollectionDetailFragment;
import com.milebex.zenmall.fragments.stream.CompanyDetailFragment;
import com.milebex.zenmall.fragments.stream.FollowerShopFragment;
import com.milebex.zenmall.fragments.stream.ProductsFragment;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;
import com.milebex.zenmall.models.EventLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventLogJobsTest {
    /**
     * Each test reaches the backend store, the clock, the waits and the started intents through
     * this rule.
     */
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Set by openFromDrawer; shown(), list() and the other helpers read through it, so they need
     * that call first.
     */
    private HomeActivity mHome;

    /**
     * Looked up again on every call, because each tap or back press can put a different fragment
     * in the content frame.
     */
    private Fragment shown() {
        return mHome.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Signed in as Anna, taps a drawer row (0 is the profile header). */
    private void openFromDrawer(int row) throws Exception {
        // Signing in comes before the activity is built, so the home screen starts with the
        // account already signed in.
        app.signIn("anna@example.com", "secret1");
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) mHome.findViewById(R.id.left_drawer);
        // The clicked view comes from the drawer adapter, and the row is passed as both position
        // and id.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        // Lets work queued for the current time run, so the picked screen is in place before the
        // caller inspects it.
        app.advance(0);
    }

    private ListView list() {
        return (ListView) shown().getView().findViewById(android.R.id.list);
    }

    private EventLog event(int index) {
        // Event 0 is the first item after the header rows; with one header, event(0) reads adapter
        // position 1.
        return (EventLog) list().getAdapter().getItem(index + list().getHeaderViewsCount());
    }

    private void tap(int index) {
        ListView list = list();
        // Uses the same offset as event(), so tap(i) taps the row whose item is event(i).
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void job33_activityFeedPagesRefreshesAndOpensEachTarget() throws Exception {
        // Id 1001 is the signed-in account's id, so these events belong to its feed.
        long anna = 1001;
        // Each row lists an event type, its field name and value pairs, the fragment a tap must
        // show, and a text that screen must display. Rows with no fields rely on the type alone.
        Object[][] targets = {  // event type, fields, what a tap opens, a text it shows
                {12, new Object[]{"followerId", 1004L, "usersIds", Arrays.asList(1004L), "nicknames", Arrays.asList("Ivan")},
                        ProfileFragment.class, "Ivan"},
                {14, new Object[]{"productId", 5L, "productName", "Running sneakers"}, StreamDetailFragment.class, "Running sneakers"},
                {14, new Object[]{}, ProductsFragment.class, "Floral summer dress"},
                {18, new Object[]{"collectionId", 2L}, CollectionDetailFragment.class, "Best sneakers"},
                {19, new Object[]{"companyId", 2, "companyName", "Shoe Box"}, CompanyDetailFragment.class, "Shoe Box"},
                {21, new Object[]{}, ProductsFragment.class, "Running sneakers"},
                {22, new Object[]{}, FollowerShopFragment.class, "Leather & Co"},
        };
        // The whole seeding runs as one step under the store's monitor.
        synchronized (app.store()) {
            app.store().events.clear();
            // The blog event is added first, so it is the oldest and ends up last in the
            // newest-first feed.
            app.store().event(anna, 23, "blogUrl", "https://blog.shop.example/spring");
            // Adding the targets in reverse puts targets[0] last in the store, so it shows first
            // among them in the feed.
            for (int i = targets.length - 1; i >= 0; i--) {
                app.store().event(anna, (Integer) targets[i][0], (Object[]) targets[i][1]);
            }
            // These 20 newest events fill the first page exactly, so the targets and the blog
            // event arrive only with the second page.
            for (int i = 0; i < 20; i++) {
                app.store().event(anna, 27, "companyId", 1, "companyName", "Urban Style");
            }
        }
        openFromDrawer(2);
        assertTrue(shown() instanceof EventLogFragment);
        // the first page holds 20 events; scrolling to its end asks for the next one
        app.waitFor(() -> list().getAdapter() != null && list().getCount() > 20);
        // Selecting the second-to-last row brings the loader row into view, which asks for the
        // next page.
        list().setSelection(list().getCount() - 2);
        app.advance(100);
        // 2 + 20 + 7 + 1 = 30 rows. The short second page of 8 events leaves no loader row.
        app.waitFor(() -> list().getCount() == 2 + 20 + targets.length + 1);  // header, footer, events

        // pull to refresh puts a new event on top
        synchronized (app.store()) {
            // A shop event added after the feed has loaded; only a refresh can bring it in.
            app.store().event(anna, 19, "companyId", 3, "companyName", "Leather & Co");
        }
        ((EventLogFragment) shown()).onRefresh();
        app.waitFor(() -> event(0).companyId == 3);
        // The previous newest event, a type 27, moves down to index 1, so the refresh adds above
        // the list rather than replacing it.
        assertEquals(27, event(1).type);

        // Traced: the new event is at 0, the twenty type-27 events are at 1 to 20, the targets are
        // at 21 to 27, and the blog event is at 28.
        int first = 21;  // the new event, 20 newer ones, then the targets and the blog post
        for (int i = 0; i < targets.length; i++) {
            tap(first + i);
            // Copied into a local variable so the lambda below can capture it.
            Object[] target = targets[i];
            app.waitFor(() -> ((Class<?>) target[2]).isInstance(shown())
                    && AppRule.texts(mHome).contains(target[3]));
            // The new-shops screen gets one more step: a shop in it is opened, and a second back
            // press is needed to leave it.
            if (shown() instanceof FollowerShopFragment) {
                // a shop tapped in the new shops list opens the shop
                AppRule.clickText(shown().getView(), "Leather & Co");
                app.waitFor(() -> shown() instanceof CompanyDetailFragment);
                mHome.onBackPressed();
            }
            mHome.onBackPressed();
            // Waits for the rebuilt feed's adapter, because list() reads the view of the fragment
            // that is shown again.
            app.waitFor(() -> shown() instanceof EventLogFragment && list().getAdapter() != null);
        }
        // Position 28, the blog event, which starts an external view intent instead of showing a
        // fragment.
        tap(first + targets.length);
        Intent blog = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, blog.getAction());
        // The intent's URL is the stored blog URL with a source parameter appended.
        assertEquals("https://blog.shop.example/spring?utm_source=activity_android", blog.getDataString());
    }

    /** Scrolls the list to its last row (the loader) and lets the scroll listener see it. */
    private void scrollToEnd() {
        // Starting from the top makes each call a fresh move to the end, even when the list is
        // already there.
        list().setSelection(0);
        app.advance(100);
        list().setSelection(list().getCount() - 2);
        app.advance(100);
    }

    @Test
    public void job33_refreshesAfterAnEmptyPageKeepOrderAndPagingGoesOnEvenAfterAFailedPage() throws Exception {
        long anna = 1001;
        synchronized (app.store()) {
            app.store().events.clear();
        }
        openFromDrawer(2);
        // Two rows, the header and the footer: with no events there is no loader row.
        app.waitFor(() -> list().getAdapter() != null && list().getCount() == 2);  // no events yet
        synchronized (app.store()) {
            // Forty events fill two full pages.
            for (int i = 0; i < 40; i++) {
                app.store().event(anna, 27, "companyId", 1, "companyName", "Urban Style");
            }
        }
        ((EventLogFragment) shown()).onRefresh();
        // One page of 20 events, and the loader row stays because that page was full.
        app.waitFor(() -> list().getCount() == 2 + 20 + 1);  // header, footer, events, loader
        // two newer events come on top in the server's order
        synchronized (app.store()) {
            app.store().event(anna, 19, "companyId", 2, "companyName", "Shoe Box");
            // Company 3 is added last, so it is the newest and must come first.
            app.store().event(anna, 19, "companyId", 3, "companyName", "Leather & Co");
        }
        ((EventLogFragment) shown()).onRefresh();
        app.waitFor(() -> list().getCount() == 2 + 22 + 1);
        // Expects 3, 2, 1: the two new events on top in the server's order, then the old newest.
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(event(0).companyId, event(1).companyId, event(2).companyId));

        // the next page is asked for after the refresh; when it fails, reaching the loader again asks again
        Map<String, Object> older = app.store().events.get(5).getValue();
        older.put("type", "unreadable");
        scrollToEnd();
        app.waitFor(() -> true);  // its answer, a failure, has been handled
        // The failed page adds nothing, and the loader row stays, so the list can ask again.
        assertEquals(2 + 22 + 1, list().getCount());
        older.put("type", 27);
        scrollToEnd();
        // 2 + 42 + 1 = 45 rows. The second older page is full, so the loader row remains.
        app.waitFor(() -> list().getCount() == 2 + 42 + 1);
        // Event 41 is the oldest event in the store.
        assertEquals(1, event(41).companyId);
    }

    @Test
    public void job33_retryAfterAPageFoundNoConnectionAddsNoEventTwice() throws Exception {
        synchronized (app.store()) {
            app.store().events.clear();
            // Twenty-five events make one full page and a second page of 5.
            for (int i = 0; i < 25; i++) {
                app.store().event(1001, 27, "companyId", 1, "companyName", "Urban Style");
            }
        }
        openFromDrawer(2);
        app.waitFor(() -> list().getAdapter() != null && list().getCount() == 2 + 20 + 1);
        ConnectivityManager connectivity = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network and its info are kept so the connection can be restored after the
        // retry.
        Network network = connectivity.getActiveNetwork();
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // With no network and no active info, the next page request finds no connection.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToEnd();
        app.waitFor(() -> AppRule.texts(mHome).contains(mHome.getString(R.string._no_connection)));
        shadowOf(connectivity).addNetwork(network, info);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        shown().getView().findViewById(R.id.retry_button).performClick();
        app.waitFor(() -> true);  // the list still shows the loader, so the page comes too
        // 2 + 25 = 27 rows: the header, the footer and each of the 25 events once. Any event added
        // twice would raise the count, and the short last page removes the loader row.
        assertEquals(2 + 25, list().getCount());
    }

    @Test
    public void job33_aRowBoundAgainKeepsNeitherAvatarTapNorPicturesOfTheEventBefore() throws Exception {
        synchronized (app.store()) {
            app.store().events.clear();
            // Newest first, the feed reads: type 20 at index 0, type 24 at 1, type 26 at 2 and
            // type 27 at 3.
            app.store().event(1001, 27, "companyName", "Shoe Box");
            app.store().event(1001, 26, "collectionName", "Summer looks", "companyName", "Urban Style",
                    "imgUrls", Arrays.asList(app.backend.baseUrl() + "/images/m_product1.png"));
            app.store().event(1001, 24, "usersIds", Arrays.asList(1004L), "nicknames", Arrays.asList("Ivan"),
                    "collectionName", "My favourites");
            app.store().event(1001, 20);
        }
        openFromDrawer(2);
        app.waitFor(() -> list().getAdapter() != null && event(1).type == 24);
        // the row made for "Ivan follows your collection" (its avatar opens Ivan), bound to the newer event
        ListView list = list();
        // A fresh row is built for the user-follows-collection event at index 1, whose avatar
        // leads to user 1004.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        // The same view is bound again to the type 20 event, which names no user.
        row = list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        row.findViewById(R.id.image).performClick();
        app.waitFor(() -> true);
        // The avatar tap must not open a profile left over from the earlier binding.
        assertTrue(shown() instanceof EventLogFragment);
        // the collage row of a collection with a product picture, bound to a shop event with none
        View collage = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
        ImageView preview = collage.findViewById(R.id.item_preview1);
        app.waitFor(() -> AppRule.loaded(preview));
        // Reusing that view for the type 27 event, which has no pictures, must clear the loaded
        // preview.
        list.getAdapter().getView(list.getHeaderViewsCount() + 3, collage, list);
        assertFalse(AppRule.loaded(preview));
    }

    @Test
    public void job34_messagesFromTheDrawerShowsItsScreen() throws Exception {
        // Row 3 of the drawer.
        openFromDrawer(3);
        assertTrue(shown() instanceof MessagesFragment);
        assertTrue(AppRule.texts(mHome).containsAll(Arrays.asList("Messages",
                mHome.getString(R.string._time_to_buy), mHome.getString(R.string._messages_soon_text))));
    }
}
