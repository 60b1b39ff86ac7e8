/*
 * Builds a navigation drawer with a profile header above six menu rows, and swaps fragments in the
 * content frame when a row or the header is chosen. initializeToolbar must run before
 * initializeDrawerLayout, because the drawer setup uses the support action bar that the toolbar
 * installs. initializeDrawerLayout must also run before onPostCreate, which syncs the toggle it
 * creates. Row taps go through DrawerItemClickListener to displayView, which clears the back
 * stack, replaces the fragment and records the choice through updateSelectedMenuItem. Two fields
 * track the screen: the root one last picked from the drawer, and the current one, which drops to
 * -1 while the drawer indicator is off and is restored from the root when it returns.
 */
package com.milebex.zenmall.base;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.NavigationDrawerAdapter;
import com.milebex.zenmall.fragments.CartFragment;
import com.milebex.zenmall.fragments.EventLogFragment;
import com.milebex.zenmall.fragments.MessagesFragment;
import com.milebex.zenmall.fragments.OrdersHistoryFragment;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.fragments.SettingsFragment;
import com.milebex.zenmall.fragments.stream.StreamFragment;
import com.milebex.zenmall.models.NavigationDrawerItem;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.models.ZenMallMenuItem;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerActivity extends BaseActivity {

    /**
     * Screen ids are list positions minus HEADERS_COUNT, so SCREEN_FEED is list row 1;
     * SCREEN_PROFILE has no menu row and is shown through the header at row 0.
     */
    public static final int SCREEN_FEED = 0;
    public static final int SCREEN_ACTIVITY = 1;
    public static final int SCREEN_MESSAGES = 2;
    public static final int SCREEN_CART = 3;
    public static final int SCREEN_ORDERS_HISTORY = 4;
    public static final int SCREEN_SETTINGS = 5;
    public static final int SCREEN_PROFILE = 6;

    /**
     * Views placed above the menu rows, so list position equals screen id plus this value and the
     * header sits at position 0.
     */
    private static final int HEADERS_COUNT = 1;

    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected NavigationDrawerAdapter mDrawerAdapter;

    private CharSequence mTitle;
    private List<String> mMenuTitles;

    private Toolbar mToolbar;

    private View mDrawerHeader;
    private TextView mNickname;
    private TextView mEmail;
    /**
     * Set by the count request or by setProductsInCart; each change is followed by
     * notifyDataSetChanged so the rows are rebound.
     */
    private boolean mProductsInCart;

    /**
     * -1 means no screen; it is also reset to -1 while the indicator is disabled, so choosing the
     * root screen again is not treated as a repeat.
     */
    int mCurrentSelectedScreen = -1;
    /**
     * Kept while the indicator is off so that setDrawerIndicatorEnabled(true) can restore the
     * checked row and the current screen.
     */
    private int mRootSelectedScreen = -1;

    protected void initializeDrawerLayout() {
        mMenuTitles = Arrays.asList(getResources().getStringArray(R.array.menu_items_array));
        TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackground(R.color.color_primary_dark);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        ArrayList<NavigationDrawerItem> navDrawerItems = new ArrayList<NavigationDrawerItem>();
        // Six rows are built from the first six titles and icons; -1 is returned if an icon entry
        // is not a resource.
        navDrawerItems.add(new NavigationDrawerItem(mMenuTitles.get(0), navMenuIcons.getResourceId(0, -1)));
        navDrawerItems.add(new NavigationDrawerItem(mMenuTitles.get(1), navMenuIcons.getResourceId(1, -1)));
        navDrawerItems.add(new NavigationDrawerItem(mMenuTitles.get(2), navMenuIcons.getResourceId(2, -1)));
        navDrawerItems.add(new NavigationDrawerItem(mMenuTitles.get(3), navMenuIcons.getResourceId(3, -1), true));
        navDrawerItems.add(new NavigationDrawerItem(mMenuTitles.get(4), navMenuIcons.getResourceId(4, -1)));
        navDrawerItems.add(new NavigationDrawerItem(mMenuTitles.get(5), navMenuIcons.getResourceId(5, -1), true));

        // Every resource id has already been read, and the TypedArray cannot be used after
        // recycle.
        navMenuIcons.recycle();
        mDrawerAdapter = new NavigationDrawerAdapter(this, navDrawerItems);

        // The header is added before setAdapter and marked not selectable, so taps on it reach its
        // own click listeners rather than DrawerItemClickListener.
        mDrawerList.addHeaderView(buildProfileHeader(getCurrentUser()), null, false);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setSelectionAfterHeaderView();
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


            initDrawerToggle();
            requestCartProductsCount();
    }

    private void requestCartProductsCount() {

        // Only a positive count sets the flag, so zero or a failed request leaves it unchanged;
        // failures are passed to handleOnRequestFailure.
        mServiceManager.execute(new BaseGetRequest(Integer.class, "api/v1/orders/count?status=0") , new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                handleOnRequestFailure(e);
            }

            @Override
            public void onRequestSuccess(Integer integer) {
                if (integer>0){
                    mProductsInCart =true;
                    mDrawerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initDrawerToggle() {
        // Opening or closing invalidates the options menu, which makes onPrepareOptionsMenu run
        // again and hide or show the action items.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    private View buildProfileHeader(User currentUser) {
        // Inflated with the list as parent for layout params but not attached; the ListView
        // attaches it when it is added as the header.
        mDrawerHeader = getLayoutInflater().inflate(R.layout.header_navigation_drawer, mDrawerList, false);

        mNickname = (TextView) mDrawerHeader.findViewById(R.id.user_nickname);
        mEmail = (TextView) mDrawerHeader.findViewById(R.id.user_email);
        CircleImageView avatar = (CircleImageView) mDrawerHeader.findViewById(R.id.user_avatar);

        mNickname.setText(currentUser.getNickname());
        mEmail.setText(currentUser.getEmail());
        displayAvatarImage(currentUser, avatar);
        // Both the avatar and the info area open the profile screen.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileFragment();
            }
        });
        mDrawerHeader.findViewById(R.id.user_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileFragment();
            }
        });
        return mDrawerHeader;
    }

    private void displayAvatarImage(User currentUser, ImageView avatar) {
        String avatarUrl = currentUser.getAvatarUrl(false);
        // A null or empty URL skips loading, so the view keeps whatever image it already shows.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, avatar);
        }
    }

    protected void showProfileFragment() {
        mDrawerLayout.closeDrawer(mDrawerList);
        // If the profile is already current, the only effect is closing the drawer.
        if (mCurrentSelectedScreen != SCREEN_PROFILE) {

            // Clearing the whole back stack makes the profile the new root, so Back does not
            // return to screens opened earlier.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, ProfileFragment.newInstance(getCurrentUser().getId(), getCurrentUser().getNickname(), getCurrentUser().getAvatarUrl(false)), "ProfileFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();

            // HEADERS_COUNT - 1 is 0, the header row, because the profile has no menu row of its
            // own.
            mDrawerList.setItemChecked(HEADERS_COUNT - 1, true);
            mDrawerList.setSelection(HEADERS_COUNT - 1);

            mRootSelectedScreen = SCREEN_PROFILE;

            mCurrentSelectedScreen = SCREEN_PROFILE;
        }
    }

    protected void initializeToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        showToolbarShadow();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void showToolbarShadow() {
        // Below Lollipop a separate shadow view is shown; the elevation is set on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
        }

        getSupportActionBar().setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));
    }

    public void hideToolbarShadow() {
        // Older versions only hide the shadow view, and newer ones only clear the elevation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
        } else {
            getSupportActionBar().setElevation(0);
        }
    }

    /**
     * Refreshes the header from a User and reads mDrawerHeader, so buildProfileHeader must have
     * run. Text is set only when it differs, while the avatar is reloaded on every call that has a
     * non-empty URL.
     */
    public void onEventMainThread(User user) {
        TextView nickname = (TextView) mDrawerHeader.findViewById(R.id.user_nickname);
        if (!nickname.getText().equals(user.getNickname())) {
            nickname.setText(user.getNickname());
        }
        TextView email = (TextView) mDrawerHeader.findViewById(R.id.user_email);
        if (!email.getText().equals(user.getEmail())) {
            email.setText(user.getEmail());
        }
        ImageView avatar = (ImageView) mDrawerHeader.findViewById(R.id.user_avatar);
        displayAvatarImage(user, avatar);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the drawer is open every action item is hidden.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the item only while its indicator is enabled; otherwise the item
        // falls through to the superclass.
        if (mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(getMenuItem(item))) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private MenuItem getMenuItem(MenuItem item) {
        return new ZenMallMenuItem(item);
    }

    /**
     * Rebinds the drawer rows after every change, even when the value is the same.
     */
    public void setProductsInCart(boolean productsInCart) {
        this.mProductsInCart = productsInCart;
        mDrawerAdapter.notifyDataSetChanged();
    }

    public boolean isProductsInCart() {
        return mProductsInCart;
    }

    public int getCurrentSelectedScreen() {
        return mCurrentSelectedScreen;
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        public DrawerItemClickListener() {
        }

        /**
         * Example: tapping list position 4 calls displayView(3), which is SCREEN_CART.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list starts with the profile header
            displayView(position - HEADERS_COUNT);
        }

    }

    /**
     * Takes a screen id, not a list position.
     */
    public void displayView(int position) {

        // Re-selecting the current screen only closes the drawer and keeps the existing fragment.
        if(position==mCurrentSelectedScreen){
            Log.i("ZenMall", "Select the same screen that already showed.");
            mDrawerLayout.closeDrawer(mDrawerList);
            return;
        }

        // The back stack is cleared before the switch so the chosen screen becomes the root of
        // navigation.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Fragment fragment = null;
        // Ids without a case, such as SCREEN_PROFILE or a negative value, leave fragment null, so
        // nothing is replaced and the drawer stays open.
        switch (position) {
            case SCREEN_FEED:
                fragment = StreamFragment.newInstance(StreamFragment.TAB_SHOPPING_GUIDE);
                break;
            case SCREEN_ACTIVITY:
                fragment = new EventLogFragment();
                break;
            case SCREEN_MESSAGES:
                fragment = new MessagesFragment();
                break;
            case SCREEN_CART:
                fragment = new CartFragment();
                // Logs an analytics event for opening the cart from the menu; order history uses
                // the same category with its own action.
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_cart))
                        .setAction("open_cart")
                        .setLabel("menu")
                        .build());
                break;
            case SCREEN_ORDERS_HISTORY:
                fragment = new OrdersHistoryFragment();
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_cart))
                        .setAction("open_order_history")
                        .setLabel("menu")
                        .build());
                break;
            case SCREEN_SETTINGS:
                fragment = new SettingsFragment();
                break;
            default:
                break;
        }
        if (fragment != null) {
            // insert the fragment by replacing any existing fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();

            // The checked row, title and both screen fields change only when a fragment was
            // actually committed.
            updateSelectedMenuItem(position);

            // close the drawer
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Example: position 3 checks list row 4 and sets the title to menu title 3. The position must
     * be a valid index into mMenuTitles.
     */
    public void updateSelectedMenuItem(int position) {
        mDrawerList.setItemChecked(position + HEADERS_COUNT, true);
        mDrawerList.setSelection(position + HEADERS_COUNT);
        setTitle(mMenuTitles.get(position));

        mRootSelectedScreen = position;
        mCurrentSelectedScreen = position;
    }

    /**
     * The title is sent to the support action bar and kept in mTitle.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the indicator matches the drawer's actual open or closed
        // state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Disabling clears the checked row and sets the current screen to -1 while keeping the root
     * screen. Enabling re-checks the row for the root screen.
     */
    public void setDrawerIndicatorEnabled(boolean enable) {
        mDrawerToggle.setDrawerIndicatorEnabled(enable);

        if (!enable) {
            mDrawerList.setItemChecked(-1, true);
            mDrawerList.setSelection(-1);
            mCurrentSelectedScreen = -1;
        } else {
            // The profile is the header row 0, not a menu row.
            int row = mRootSelectedScreen == SCREEN_PROFILE ? HEADERS_COUNT - 1 : mRootSelectedScreen + HEADERS_COUNT;
            // Example: root 2 gives row 3, the profile gives row 0, and a root of -1 also gives
            // row 0.
            mDrawerList.setItemChecked(row, true);
            mDrawerList.setSelection(row);
            mCurrentSelectedScreen = mRootSelectedScreen;
        }
    }

    public void syncDrawerToggle() {
        // Replaces the toggle with a new one and syncs its indicator with the current drawer state.
        mDrawerLayout.removeDrawerListener(mDrawerToggle);
        // initDrawerToggle builds the new toggle and registers it as the drawer listener.
        initDrawerToggle();
        // Without syncState the new toggle's indicator would not match the drawer's current open
        // or closed position.
        mDrawerToggle.syncState();
    }
}
