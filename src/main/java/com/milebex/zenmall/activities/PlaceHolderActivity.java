/*
 * Shows one full-screen fragment in the content frame, chosen by an integer screen code in the
 * launching intent or injected by the deep-linking library when the intent is a deep link.
 * onCreate reads the ids and the screen code. It then makes sure a current user exists, and
 * otherwise sends the user to the launcher and finishes; with a user it shows the fragment and
 * logs a notification event. For a plain intent, onNewIntent refreshes the stored ids and raises a
 * flag so that onResumeFragments swaps the fragment. The Up button builds a parent intent whose
 * screen code depends on the screen shown, and any drawer pick hands off to HomeActivity.
 */
package com.milebex.zenmall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.hokolinks.Hoko;
import com.hokolinks.deeplinking.annotations.DeeplinkFragmentActivity;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.fragments.stream.CollectionDetailFragment;
import com.milebex.zenmall.fragments.stream.CompanyDetailFragment;
import com.milebex.zenmall.fragments.stream.FollowerShopFragment;
import com.milebex.zenmall.fragments.stream.ProductsFragment;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.services.UpdateProfileService;

import java.util.Map;

/**
 * Hosts a single top-level fragment, chosen either by a deep link or by the
 * "selected_screen" extra of the launching intent.
 */

@DeeplinkFragmentActivity(fragments = {
        StreamDetailFragment.class,
        CompanyDetailFragment.class,
        CollectionDetailFragment.class,
        ProfileFragment.class
}, id = R.id.content_frame)
public class PlaceHolderActivity extends DrawerActivity {
    // Screen codes read from the TOP_SCREEN extra and switched on in showTopFragment and
    // onOptionsItemSelected; INVALID_SCREEN_PARAM is the default when the extra is absent, and
    // then no fragment is shown from the extras.
    public static final int PRODUCT_SCREEN = 0;
    public static final int USER_PROFILE_SCREEN = 1;
    public static final int COLLECTION_SCREEN = 2;
    public static final int SALES_SCREEN = 4;
    public static final int COMPANY_SCREEN = 5;
    public static final int NEW_SHOPS_SCREEN = 6;
    public static final int INVALID_SCREEN_PARAM = -1;
    public static final String TOP_SCREEN = "selected_screen";
    // Boolean extra read only when Up is pressed on a product screen that has no collection id:
    // when true the activity just finishes instead of opening a profile.
    public static final String JUST_FINISH_WHEN_UP = "just_finish_when_up";
    // Copied from intent extras; 0 and null mean the extra was absent, and the Up logic treats 0
    // as no collection or no other user.
    private long mUserId;
    private long mProductId;
    private int mTopScreen;
    private long mCollectionId;
    // Set by onNewIntent and cleared in onResumeFragments, so each new plain intent causes exactly
    // one fragment swap.
    private boolean mIsTopFragmentChanged;
    private String mSelectionSalesUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inject returns true for a deep link, and the annotation lets the library place the
        // matching fragment in content_frame; the id extras are then skipped, so the id fields
        // stay at 0 or null.
        boolean isDeeplinkedIntent = Hoko.deeplinking().inject(this);
        if (!isDeeplinkedIntent) {
            mUserId = getIntent().getLongExtra("user_id", 0);
            mProductId = getIntent().getLongExtra("product_id", 0);
            mCollectionId = getIntent().getLongExtra("collection_id", 0);
            mSelectionSalesUrl = getIntent().getStringExtra("api_products_url");
        }
        // Read for both kinds of intent; a deep link without this extra gives
        // INVALID_SCREEN_PARAM, so the check below skips showTopFragment and leaves the injected
        // fragment in place.
        mTopScreen = getIntent().getIntExtra(TOP_SCREEN, INVALID_SCREEN_PARAM);
        setContentView(R.layout.activity_placeholder);
        // Also starts the profile update service when a user exists; when there is none, it has
        // already opened LauncherActivity and finished this activity, so the toolbar, drawer and
        // fragment are not set up.
        if (isCurrentUserInitialized()) {
            initializeToolbar();
            initializeDrawerLayout();
            if(mTopScreen != INVALID_SCREEN_PARAM) {
                showTopFragment();
            }
            gaTrackLaunchSource();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Must come first, because inject and every later getIntent call, including those in
        // showTopFragment and gaTrackLaunchSource, read the activity's stored intent rather than
        // the argument.
        setIntent(intent);
        boolean isDeeplinkedIntent = Hoko.deeplinking().inject(this);
        if(!isDeeplinkedIntent) {
            // Unlike onCreate, the screen code is refreshed only for a plain intent, so a deep
            // link arriving here keeps the previous mTopScreen.
            mTopScreen = getIntent().getIntExtra(TOP_SCREEN, INVALID_SCREEN_PARAM);
            mUserId = getIntent().getLongExtra("user_id", 0);
            mProductId = getIntent().getLongExtra("product_id", 0);
            mCollectionId = getIntent().getLongExtra("collection_id", 0);
            mSelectionSalesUrl = getIntent().getStringExtra("api_products_url");
            // onNewIntent runs before the activity resumes, so the swap is deferred to
            // onResumeFragments through this flag.
            mIsTopFragmentChanged = true;
        }
        
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is cleared after the swap, so later resumes keep the current fragment and do
        // not log the notification again.
        if(mIsTopFragmentChanged) {
            showTopFragment();
            gaTrackLaunchSource();
            mIsTopFragmentChanged = false;
        }
    }

    @Override
    protected void initializeDrawerLayout() {
        super.initializeDrawerLayout();
        // Turns off the drawer icon, so the home button reaches onOptionsItemSelected as Up
        // instead of toggling the drawer.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up first pops any fragment that was pushed onto this activity's back stack; only
            // with an empty stack does it leave for a parent screen.
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // The parent comes from the manifest declaration; CLEAR_TOP brings an existing
                // instance of it forward and removes the activities above it.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    upIntent.putExtra(TOP_SCREEN, USER_PROFILE_SCREEN);
                    // Create a new task, adding the parent of this activity, then this activity
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();

                } else {
                    // Picks what the parent should open. Example: a collection with mUserId 42
                    // viewed by current user 7 goes Up to another PlaceHolderActivity showing user
                    // 42's profile; with mUserId 0 or 7 the parent opens the new-shops screen.
                    switch (mTopScreen) {
                        case COLLECTION_SCREEN: {
                            if (mUserId != getCurrentUser().getId() && mUserId != 0) {
                                upIntent = new Intent(this, PlaceHolderActivity.class);
                                upIntent.putExtra("user_name", getIntent().getStringExtra("user_name"));
                                upIntent.putExtra("user_id", mUserId);
                                upIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.USER_PROFILE_SCREEN);
                            } else {
                                upIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.NEW_SHOPS_SCREEN);
                            }
                            break;
                        }

                        // A product opened from a collection goes back to that collection,
                        // carrying the owner id so that screen's own Up can reach the owner's
                        // profile.
                        case PRODUCT_SCREEN: {
                            if (mCollectionId != 0) {
                                upIntent = new Intent(this, PlaceHolderActivity.class);
                                upIntent.putExtra("user_id", mUserId);
                                upIntent.putExtra("collection_id", mCollectionId);
                                upIntent.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.COLLECTION_SCREEN);
                            } else {
                                if(getIntent().getBooleanExtra(JUST_FINISH_WHEN_UP, false)) {
                                    finish();
                                    return true;
                                } else {
                                    upIntent.putExtra(TOP_SCREEN, USER_PROFILE_SCREEN);
                                    break;
                                }
                            }
                            break;
                        }

                        case SALES_SCREEN: {
                            // The caller's title decides the parent: the localized
                            // most-popular-today title leads back to the product screen, and any
                            // other title, including a missing one read as an empty string, leads
                            // to new shops.
                            String newProductsTitle = getString(R.string._most_popular_products_by_today);
                            String title = getIntent().getExtras().getString("selection_fragment_title", "");
                            if(title.equals(newProductsTitle)) {
                                upIntent.putExtra(TOP_SCREEN, PRODUCT_SCREEN);
                            } else {
                                upIntent.putExtra(TOP_SCREEN, NEW_SHOPS_SCREEN);
                            }
                            break;
                        }
                        default: {
                            upIntent.putExtra(TOP_SCREEN, USER_PROFILE_SCREEN);
                            break;
                        }
                    }
                    // This activity finishes only when the parent resolves to HomeActivity, so Up
                    // to another PlaceHolderActivity leaves this one on the back stack.
                    startActivity(upIntent);
                    if(upIntent.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                        finish();
                    }
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            isHandled =  super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void displayView(int position) {
        // Every drawer item leaves this activity: HomeActivity opens with the drawer position
        // passed as its TOP_SCREEN code, and this one finishes.
        mDrawerLayout.closeDrawer(mDrawerList);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(TOP_SCREEN, position);
        startActivity(intent);
        finish();
    }

    // Sends one analytics event when the launch came from a push notification, using the
    // notification type as the action; the label is the current user id, company name or social
    // network name by type, and stays null for any other type.
    private void gaTrackLaunchSource() {
        if(getIntent().hasExtra("notification_type")) {
            String label = null;
            String notifKey = getIntent().getStringExtra("notification_type");
            switch (notifKey) {
                case "NewFollowNotif": {
                    label = String.valueOf(getCurrentUser().getId());
                    break;
                }
                case "NewFavouriteShop": {
                    label = getIntent().getStringExtra("company_name");
                    break;
                }
                case "NewFriendJoined": {
                    label = getIntent().getStringExtra("social_network_name");
                    break;
                }
            }
            Map<String, String> event = new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_notifications))
                    .setAction(notifKey)
                    .setLabel(label)
                    .build();
            mGoogleTracker.send(event);
        }
    }
    private void showTopFragment() {

        // Each branch replaces the content frame's fragment without adding to the back stack; any
        // other code, including INVALID_SCREEN_PARAM and 3, leaves the frame as it is.
        switch (mTopScreen) {
            case PRODUCT_SCREEN: {
                showProductFragment();
                break;
            }
            case USER_PROFILE_SCREEN: {
                showUserFragment();
                break;
            }
            case COMPANY_SCREEN: {
                showCompanyFragment();
                break;
            }
            case COLLECTION_SCREEN: {
                showCollectionFragment();
                break;
            }
            case NEW_SHOPS_SCREEN: {
                showNewShopsScreen();
                break;
            }
            case SALES_SCREEN: {
                showSelectionFragment();
                break;
            }
            default: {
                // do nothing;
            }

        }
    }

    // Has a side effect on both paths: with a user it starts UpdateProfileService with the stored
    // email and password; without one it opens LauncherActivity and finishes.
    private boolean isCurrentUserInitialized() {
        boolean isInitialized = false;
        if (getCurrentUser() != null) {
            isInitialized = true;
            Intent updateService = new Intent(this, UpdateProfileService.class);
            updateService.putExtra("userEmail", getCurrentUser().getEmail());
            updateService.putExtra("userPass", getCurrentUser().getPassword());
            startService(updateService);
        } else {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        }
        return isInitialized;
    }

    private void showCollectionFragment() {
        Bundle args = new Bundle();
        args.putLong("collection_id", mCollectionId);
        // The owner label is a fixed string resource and is not read from the intent.
        args.putString("collection_owner", getString(R.string._zen_mall));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, CollectionDetailFragment.newInstance(args));
        ft.commit();
    }

    private void showUserFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        String userName = getIntent().getStringExtra("user_name");
        String avatarUrl = getIntent().getStringExtra("user_image_url");
        // Name and avatar URL come from extras and may be null; mUserId is 0 when no id was passed
        // or the intent was a deep link.
        ft.replace(R.id.content_frame, ProfileFragment.newInstance(mUserId, userName, avatarUrl));
        ft.commit();
    }

    private void showCompanyFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Read as an int extra while the other ids are longs, so a long stored under this key
        // reads as the default 0.
        int companyId = getIntent().getIntExtra("company_id", 0);
        String companyName = getIntent().getStringExtra("company_name");
        Fragment companyDetailFragment = CompanyDetailFragment.newInstance(companyId, companyName);

        ft.replace(R.id.content_frame, companyDetailFragment);
        ft.commit();

    }

    private void showProductFragment() {
        // Only the id is set on the new Product; the detail fragment receives nothing else about
        // it.
        Product product = new Product();
        product.id = mProductId;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, StreamDetailFragment.newInstance(product));
        ft.commit();
    }

    private void showNewShopsScreen() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, FollowerShopFragment.newInstance(FollowerShopFragment.getNewCompaniesUrl()));
        ft.commit();
    }

    private void showSelectionFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // mSelectionSalesUrl is null when the extra was absent or the intent was a deep link.
        ft.replace(R.id.content_frame, ProductsFragment.newInstance(mSelectionSalesUrl, getIntent().getExtras().getString("selection_fragment_title")));
        ft.commit();
    }
}
