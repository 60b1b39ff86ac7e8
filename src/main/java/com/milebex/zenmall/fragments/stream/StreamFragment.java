/*
 * Hosts the stream screen as a ViewPager with two tabs, the shopping guide and the user's feed,
 * both held as child fragments. It owns the SpiceManager that the tabs use for requests: the
 * manager starts in onAttach, stops in onDetach, and is exposed through getServiceManager.
 * onCreateView binds the views, sets up the toolbar, builds the tabs and then the pager, and
 * selects the tab taken from saved state or from the arguments. Only the selected tab's fragment
 * is allowed to add options-menu items, and the stream menu items open the follower-search and
 * search screens.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.SpiceManager;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.StreamTabsAdapter;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.SearchFragment;
import com.milebex.zenmall.services.ZenSpiceService;

import java.util.ArrayList;

public class StreamFragment extends TabbedFragment {
    /**
     * Tab indices; these must match the order in which initTabs adds the tabs.
     */
    public static final int TAB_SHOPPING_GUIDE = 0;
    public static final int TAB_FEED = 1;
    /**
     * Bundle key used both for the newInstance argument and for the saved state.
     */
    public static String SELECTED_TAB = "selectedTab";
    @Bind(R.id.coordinator)
    CoordinatorLayout mCoordinatorLayout;
    private DrawerActivity mParentActivity;
    private StreamTabsAdapter mTabsAdapter;
    /**
     * Built together with the fragment and started in onAttach, so child tabs can fetch it after
     * they attach.
     */
    private SpiceManager mServiceManager = new SpiceManager(ZenSpiceService.class);

    /**
     * openTab is a tab index such as TAB_FEED; it is applied only when there is no saved state.
     */
    public static Fragment newInstance(int openTab) {
        Fragment frag = new StreamFragment();
        Bundle args = new Bundle();
        args.putInt(SELECTED_TAB, openTab);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stream, container, false);
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        // configureToolbar relies on mParentActivity, which onAttach sets; initTabs must run
        // before initViewPager, because the pager takes mTabsAdapter.
        configureToolbar();
        initTabs();
        initViewPager(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (DrawerActivity) activity;
        mServiceManager.start(mParentActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mServiceManager.shouldStop();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stream_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The search case falls through, so its result comes from the superclass, while the other two
     * cases report the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.peoples:
                mGoogleTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_followers))
                        .setAction("find user click").build());
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, FindFollowersFragment.newInstance(1))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.interests:
                mGoogleTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_followers))
                        .setAction("find category click").build());
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, FindFollowersFragment.newInstance(4))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.action_search:
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new SearchFragment())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                // falls through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pager exists only after onCreateView has run, so the current tab is saved only when
        // there is a view.
        if (mViewPager != null) {
            outState.putInt(SELECTED_TAB, mViewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    private void initViewPager(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mTabsAdapter);

        // Saved state takes precedence over the arguments. With neither, the pager stays on its
        // first item and tab menus are left unchanged.
        if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt(SELECTED_TAB));
            invalidateFragmentMenus(savedInstanceState.getInt(SELECTED_TAB));
        } else if (getArguments() != null) {
            mViewPager.setCurrentItem(getArguments().getInt(SELECTED_TAB));
            invalidateFragmentMenus(getArguments().getInt(SELECTED_TAB));
        }
    }

    private void initTabs() {
        ArrayList<StreamTabsAdapter.TabItem> tabItems = new ArrayList<>();
        tabItems.add(new StreamTabsAdapter.TabItem(getString(R.string.stream_tab_title_shopping_guide).toUpperCase(), new ShoppingGuideFragment()));
        tabItems.add(new StreamTabsAdapter.TabItem(getString(R.string.stream_tab_title_my_feed).toUpperCase(), new StreamFeedFragment()));
        // Using the child fragment manager makes each tab's getParentFragment return this
        // fragment, which StreamFeedFragment relies on.
        mTabsAdapter = new StreamTabsAdapter(getChildFragmentManager());
        mTabsAdapter.setTabs(tabItems);
    }

    private void configureToolbar() {
        mParentActivity.getSupportActionBar().show();
        mParentActivity.getSupportActionBar().setTitle(R.string._stream);
        mParentActivity.setDrawerIndicatorEnabled(true);
    }

    public SpiceManager getServiceManager() {
        return mServiceManager;
    }

    /**
     * For example, with position 1 the feed tab has an options menu and the shopping guide tab
     * does not; the activity is then told to rebuild its menu.
     */
    private void invalidateFragmentMenus(int position) {
        for (int i = 0; i < mTabsAdapter.getCount(); i++) {
            mTabsAdapter.getItem(i).setHasOptionsMenu(i == position);
        }
        mParentActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Used by StreamFeedFragment as the anchor view for its snackbar.
     */
    public View getCoordinatorLayout() {
        return mCoordinatorLayout;
    }
}
