/*
 * Shows a screen with its own toolbar and three tabs listing who a user follows: people, shops and
 * collections. It works on the user id passed to newInstance. While its view exists, the
 * fragment's own toolbar replaces the host activity's toolbar as the action bar and the drawer
 * indicator is off. onDestroyView puts the activity's toolbar back and resyncs the drawer toggle.
 * The tab adapter is built once per fragment instance on the child fragment manager and is reused
 * when the view is recreated. It holds one list fragment per tab.
 */
package com.milebex.zenmall.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.StreamTabsAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.stream.FollowerCollectionFragment;
import com.milebex.zenmall.fragments.stream.FollowerShopFragment;
import com.milebex.zenmall.fragments.stream.FollowersFragment;
import com.milebex.zenmall.models.FollowerListParams;
import com.milebex.zenmall.models.FollowerType;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsFragment extends BaseFragment
{
    /**
     * Set in onAttach, which the lifecycle runs before onCreateView and configureToolbarBar use
     * it; the cast requires a DrawerActivity host.
     */
    private DrawerActivity mActivity;
    @Bind(R.id.tab_indicator) TabLayout mTabLayout;
    @Bind(R.id.pager) ViewPager mViewPager;
    @Bind(R.id.toolbar) Toolbar mToolbar;
    private StreamTabsAdapter mTabsAdapter;
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private long mUserId;

    public static SubscriptionsFragment newInstance(long userId)
    {
        SubscriptionsFragment fragment = new SubscriptionsFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null)
            mUserId = getArguments().getLong("user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_find_followers, container, false);
        ButterKnife.bind(this, view);
        configureToolbarBar();

        // The null check keeps the same adapter and tab fragments across view recreation instead
        // of building a new tab list each time.
        if (mTabsAdapter == null)
        {
            mTabsAdapter = new StreamTabsAdapter(getChildFragmentManager());
            mTabsAdapter.setTabs(getFollowersTabs());
        }

        mViewPager.setAdapter(mTabsAdapter);
        // Fixed mode gives the three tabs equal width instead of a scrollable strip.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Undoes configureToolbarBar: the activity toolbar becomes visible again, its subtitle is
        // cleared, and it is made the action bar before the drawer toggle is resynced.
        mActivity.getToolbar().setVisibility(View.VISIBLE);
        mActivity.getToolbar().setSubtitle("");
        mActivity.setSupportActionBar(mActivity.getToolbar());
        mActivity.syncDrawerToggle();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (DrawerActivity) activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow, enabled in configureToolbarBar, returns to the previous back stack entry
        // rather than opening the drawer.
        if (item.getItemId() == android.R.id.home)
        {
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureToolbarBar()
    {
        // The activity toolbar is hidden so that only the fragment's own toolbar, now the action
        // bar, shows the title and up arrow.
        mActivity.getToolbar().setVisibility(View.GONE);
        mActivity.setSupportActionBar(mToolbar);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.setDrawerIndicatorEnabled(false);
        mActivity.setTitle(R.string._subscriptions);
    }

    private List<StreamTabsAdapter.TabItem> getFollowersTabs()
    {
        List<StreamTabsAdapter.TabItem> tabs = new ArrayList<>();

        // The people tab lists users whom the user mUserId follows, with a user as both requester
        // and listed type.
        FollowerListParams params = new FollowerListParams();
        params.requesterType = FollowerType.USER;
        params.followersType = FollowerType.USER;
        params.followDirection = FollowerType.User.FOLLOWING;
        params.requesterId = mUserId;
        tabs.add(new StreamTabsAdapter.TabItem(getTabHeader(0).toUpperCase(),
                FollowersFragment.newInstance(params, false)));

        tabs.add(new StreamTabsAdapter.TabItem(getTabHeader(1).toUpperCase(),
                FollowerShopFragment.newInstance(FollowerShopFragment.getUserFollowingCompaniesUrl(mUserId))));

        tabs.add(new StreamTabsAdapter.TabItem(getTabHeader(2).toUpperCase(),
                FollowerCollectionFragment.newInstance(FollowerCollectionFragment.getUserFollowingCollectionUrl(mUserId))));

        return tabs;
    }

    /**
     * Maps a tab index to its localized title; example: 1 gives the shops string. Positions
     * outside 0 to 2 fall back to "Title", but getFollowersTabs only asks for 0, 1 and 2.
     */
    private String getTabHeader(int position)
    {
        String header;
        switch (position)
        {
            case 0:
                header = getString(R.string._peoples);
                break;
            case 1:
                header = getString(R.string._shops);
                break;
            case 2:
                header = getString(R.string._collections);
                break;
            default:
                header = "Title";
                break;
        }
        return header;
    }

}
