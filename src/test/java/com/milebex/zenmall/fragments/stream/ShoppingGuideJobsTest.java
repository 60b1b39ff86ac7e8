/*
 * Robolectric tests that drive the home screen's shopping guide and its "show all" lists through
 * the app. HomeJobs supplies the screen helpers, and the app object holds the backend Store that
 * answers the app's requests. Each test seeds or reads the Store inside synchronized
 * (app.store()), taps or clicks views, then waits with app.waitFor for the expected fragment, text
 * or started Intent. Fragments opened inside the home activity are read back through shown() and
 * waitShown. Activities the app starts are taken from app.nextStarted() and, where their content
 * matters, built by Robolectric from that Intent.
 */
package com.milebex.zenmall.fragments.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.milebex.zenmall.AppRule;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.activities.PlaceHolderActivity;
import com.milebex.zenmall.activities.StoryDetailActivity;
import com.milebex.zenmall.adapters.ProductAdapter;
import com.milebex.zenmall.fragments.CollectionsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ShoppingGuideJobsTest extends HomeJobs {

    /**
     * Asserts right after the click, without the wait that waitShown gives, and passes the clicked
     * text as the failure message so a failing entry names itself; back() then returns to the
     * guide for the next entry.
     */
    private void open(String text, Class<?> screen) {
        click(text);
        assertTrue(text, screen.isInstance(shown()));
        back();
    }

    @Test
    public void job11_theGuideShowsTheLandingAndEachPartOpensItsScreen() throws Exception {
        openHome();
        // One wait covers every section the test visits: a category, a collection, a shop, the
        // three product rows checked below and a story, so the later clicks find their views.
        app.waitFor(() -> AppRule.texts(home).containsAll(Arrays.asList("Dresses", "Summer looks", "Best sneakers",
                "Shoe Box", "Running sneakers", "Linen dress", "Canvas sneakers", "Sneaker season")));

        // The banner pager sits in the first child fragment of StreamFragment; its first two page
        // views are children 0 and 1, the first opening company 1 and the second product 5.
        ViewPager banners = (ViewPager) ((StreamFragment) shown()).getChildFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.pager);
        tap(banners.getChildAt(0));
        assertEquals(1, waitShown(CompanyDetailFragment.class).getArguments().getInt(CompanyDetailFragment.COMPANY_ID));
        back();
        tap(banners.getChildAt(1));
        assertEquals(5, waitShown(StreamDetailFragment.class).getArguments().getLong(StreamDetailFragment.PRODUCT_ID));
        back();
        open("Dresses", ProductsFragment.class);
        open("Best sneakers", CollectionDetailFragment.class);
        open("Shoe Box", CompanyDetailFragment.class);
        // a trend, an editor's choice and a sale product: the product screen loads its shop
        for (String product : Arrays.asList("Running sneakers", "Linen dress", "Canvas sneakers")) {
            click(product);
            StreamDetailFragment detail = waitShown(StreamDetailFragment.class);
            // Linen dress is expected under Urban Style and the other two under Shoe Box, so each
            // detail is matched against its own product's shop.
            app.waitFor(() -> AppRule.texts(detail.getView()).contains(product.equals("Linen dress") ? "Urban Style" : "Shoe Box"));
            back();
        }
        synchronized (app.store()) {
            // Api's GET /products/{id} moves each opened product id to the front of the user's
            // viewed list, so 5, 10 and 6 must all be there; containsAll ignores their order and
            // any other ids viewed earlier.
            assertTrue(app.store().userByEmail("anna@example.com").viewed.containsAll(Arrays.asList(5L, 10L, 6L)));
        }

        click("Sneaker season");
        // The story opens as a separate activity, so its Intent is read from the started-activity
        // queue instead of shown(); 2 is the id behind "Sneaker season".
        Intent story = app.nextStarted();
        assertEquals(StoryDetailActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(2, story.getIntExtra("story_id", 0));
    }

    @Test
    public void job11_offlineTheGuideShowsNoConnectionAndRetryLoadsIt() throws Exception {
        app.signIn("anna@example.com", "secret1");
        ConnectivityManager network = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active NetworkInfo is kept before it is nulled so the later steps can put the same
        // object back.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // The activity is built only after the network is removed, so it starts offline.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        app.waitFor(() -> shows(home.getString(R.string._no_connection)));
        // The no-connection state takes the guide's place, so the story title must be absent.
        assertFalse(shows("Sneaker season"));

        // the network is up for the tap, but gone again when the retried requests go out
        shadowOf(network).setActiveNetworkInfo(online);
        shadowOf(network).setNetworkInfo(online.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                online.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        click("Retry");
        // The guide's view is fetched after the retry, so the wait looks for the message inside
        // the guide fragment rather than anywhere on the home screen.
        View guide = ((StreamFragment) shown()).getChildFragmentManager().getFragments().get(0).getView();
        app.waitFor(() -> AppRule.texts(guide).contains(home.getString(R.string._no_connection)));

        // With the original info back for its type, the second Retry loads the guide, and both a
        // story and a category then show.
        shadowOf(network).setNetworkInfo(online.getType(), online);
        click("Retry");
        app.waitFor(() -> shows("Sneaker season") && shows("Dresses"));
    }

    @Test
    public void job12_showAllProductsPagesThroughAndOpensAProduct() throws Exception {
        addProducts(55, true);
        openHome();
        tap(home.findViewById(R.id.show_all_sales));
        RecyclerView grid = waitShown(ProductsFragment.class).getView().findViewById(R.id.recycler_view);
        // The first page holds 50 products; scrolling to the end asks for the next page, after
        // which 59 are loaded.
        app.waitFor(() -> grid.getAdapter().getItemCount() == 50);
        scrollToEnd(grid);
        app.waitFor(() -> grid.getAdapter().getItemCount() == 59);

        // Index 58 is the last of the 59 loaded rows; the second scroll brings it on screen before
        // its title is clicked, and the detail must carry that same title in its arguments.
        String last = ((ProductAdapter) grid.getAdapter()).getItem(58).title;
        scrollToEnd(grid);
        click(last);
        assertEquals(last, waitShown(StreamDetailFragment.class).getArguments().getString(StreamDetailFragment.PRODUCT_TITLE));
    }

    @Test
    public void job12_showAllCollectionsAndStoriesPageThroughAndOpen() throws Exception {
        synchronized (app.store()) {
            // Thirty editorial shop collections with ids 501 to 530, each holding product 1, and
            // below ten stories of company 1 with ids 11 to 20: enough for both lists to need a
            // second page.
            for (int i = 1; i <= 30; i++) {
                Store.Collection look = new Store.Collection();
                look.id = 500 + i;
                look.companyId = 1;
                look.title = "Look " + i;
                look.editorial = true;
                look.products.put(1L, 1L);
                app.store().collections.put(look.id, look);
            }
            for (int i = 1; i <= 10; i++) {
                Store.Story story = new Store.Story();
                story.id = 10 + i;
                story.companyId = 1;
                story.title = "Story " + i;
                story.productIds.add(1L);
                app.store().stories.put(story.id, story);
            }
        }
        openHome();
        tap(home.findViewById(R.id.show_all_collections));
        RecyclerView collections = waitShown(CollectionsFragment.class).getView().findViewById(R.id.recycler_view);
        app.waitFor(() -> shows("Look 1"));
        scrollToEnd(collections);
        // After the second page the list holds 32 items, two more than were added; "Look 30" then
        // opens id 500 + 30 = 530.
        app.waitFor(() -> collections.getAdapter().getItemCount() == 32);
        scrollToEnd(collections);
        click("Look 30");
        assertEquals(530, waitShown(CollectionDetailFragment.class).getArguments().getLong("collection_id"));
        // The first back leaves the collection's detail and the second the collections list, so
        // the stories button on the home screen can be tapped.
        back();
        back();

        tap(home.findViewById(R.id.show_all_stories));
        RecyclerView stories = waitShown(CompanyStoriesFragment.class).getView().findViewById(R.id.recycler_view);
        app.waitFor(() -> shows("Story 10"));
        scrollToEnd(stories);
        // 12 items are the ten stories added plus two others, among them "Sneaker season" with id
        // 2, which opens as an activity, as it does from the guide.
        app.waitFor(() -> stories.getAdapter().getItemCount() == 12);
        scrollToEnd(stories);
        click("Sneaker season");
        assertEquals(2, app.nextStarted().getIntExtra("story_id", 0));
    }

    @Test
    public void job11_12_aCollectionCardBoundAgainShowsNoPictureOfTheCollectionBefore() throws Exception {
        synchronized (app.store()) { // an editorial collection with no cover and no products, listed last
            Store.Collection empty = new Store.Collection();
            empty.id = 5;
            empty.companyId = 1;
            empty.title = "New arrivals";
            empty.editorial = true;
            app.store().collections.put(empty.id, empty);
        }
        openHome();
        // the guide's card of Summer looks (three products), bound to the last collection as a scroll does
        RecyclerView carousel = home.findViewById(R.id.collections_recycler);
        View card = carousel.getChildAt(0);
        // Waiting for the third preview ensures Summer looks' pictures were on the card before the
        // rebind, so the check below shows they were cleared.
        app.waitFor(() -> AppRule.loaded(card.findViewById(R.id.item_preview3)));
        // The last position is New arrivals, which has no products, so none of its three previews
        // may keep a picture.
        AppRule.rebind(card, carousel.getAdapter().getItemCount() - 1);
        assertEquals("New arrivals", ((TextView) card.findViewById(R.id.item_title)).getText().toString());
        for (int preview : new int[]{R.id.item_preview1, R.id.item_preview2, R.id.item_preview3}) {
            assertFalse(AppRule.loaded(card.findViewById(preview)));
        }

        tap(home.findViewById(R.id.show_all_collections));
        RecyclerView collections = waitShown(CollectionsFragment.class).getView().findViewById(R.id.recycler_view);
        // Waits until the first card's backdrop loaded; position 2 is then New arrivals, which has
        // neither coverUrl nor products, so Api's cover() gives null and the backdrop must not
        // keep Summer looks' picture.
        app.waitFor(() -> shows("Summer looks") && AppRule.loaded(collections.getChildAt(0).findViewById(R.id.backdrop)));
        View look = AppRule.rebind(collections.getChildAt(0), 2);
        assertEquals("New arrivals", ((TextView) look.findViewById(R.id.item_title)).getText().toString());
        assertFalse(AppRule.loaded(look.findViewById(R.id.backdrop)));
    }

    @Test
    public void job17_aShopStoryShowsItsProductsAndSimilarStoriesAndIsLiked() throws Exception {
        openHome();
        app.waitFor(() -> shows("Sneaker season"));
        click("Sneaker season");
        // Robolectric does not launch the started activity itself, so the story screen is built
        // from the Intent the guide started.
        StoryDetailActivity story = Robolectric.buildActivity(StoryDetailActivity.class, app.nextStarted()).setup().get();
        RecyclerView list = story.findViewById(R.id.recycler_view);
        // Five rows are expected once the story and its products have loaded, together with the
        // shop's header text.
        app.waitFor(() -> list.getAdapter().getItemCount() == 5 && AppRule.texts(story).contains("История от Shoe Box"));
        // Tapping row 1 must start PlaceHolderActivity for product 5.
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        Intent product = app.nextStarted();
        assertEquals(PlaceHolderActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(5, product.getLongExtra("product_id", 0));

        // Scrolling to the end brings up the similar stories, among them "Summer in the city".
        scrollToEnd(list);
        app.waitFor(() -> AppRule.texts(story).contains("Summer in the city"));
        click(story.getWindow().getDecorView(), "Like");
        // A like is stored as a follow of type STORY: the label counts one liker, and the store,
        // polled under its lock, must show user 1001 following story 2.
        app.waitFor(() -> AppRule.texts(story).contains("Liked by 1 person"));
        app.waitFor(() -> {
            synchronized (app.store()) {
                return app.store().isFollowing(1001, Store.STORY, 2);
            }
        });
        click(story.getWindow().getDecorView(), "Summer in the city");
        // The similar story opens another StoryDetailActivity, with id 1.
        assertEquals(1, app.nextStarted().getIntExtra(StoryDetailActivity.STORY_ID, 0));
    }
}
