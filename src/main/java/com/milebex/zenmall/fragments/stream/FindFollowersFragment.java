/*
 * Shows swipeable tabs for finding people, shops or interests, chosen by an integer type passed in
 * the arguments. onAttach keeps the host activity, onCreate reads the type, and onCreateView
 * replaces the activity's toolbar with this layout's own. It then fills a tabs adapter whose pages
 * are list fragments, each built with its own parameters. onDestroyView undoes the toolbar swap
 * and resyncs the drawer toggle. Types 1, 2 and 4 produce tabs; any other value leaves the adapter
 * empty and the title unchanged.
 */
package com.milebex.zenmall.fragments.stream;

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
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.adapters.StreamTabsAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.models.FollowerListParams;

import java.util.ArrayList;
import java.util.List;

public class FindFollowersFragment extends BaseFragment {

    /**
     * Kept across view recreation and built only on the first onCreateView, so the tab fragments
     * are not rebuilt each time.
     */
    StreamTabsAdapter mTabsAdapter;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.tab_indicator)
    TabLayout mTabLayout;

    @Bind(R.id.pager)
    ViewPager mViewPager;

    DrawerActivity mActivity;
    /**
     * Stays 0 when no arguments were given, and 0 matches none of the handled types.
     */
    int mFollowersType = 0;

    public static FindFollowersFragment newInstance(int type){
        FindFollowersFragment findFollowersFragment = new FindFollowersFragment();
        Bundle args = new Bundle();
        args.putInt("followers_type", type);
        findFollowersFragment.setArguments(args);
        return findFollowersFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null){
            // Bundle.getInt returns 0 when the key is missing.
            mFollowersType = getArguments().getInt("followers_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_followers, container, false);
        ButterKnife.bind(this, view);
        // Must run after ButterKnife.bind, because it uses mToolbar and mTabLayout.
        configureToolbarBar();
        if (mTabsAdapter == null) {
            // The child fragment manager is used because the tab pages are nested inside this
            // fragment.
            mTabsAdapter = new StreamTabsAdapter(getChildFragmentManager());
            mTabsAdapter.setTabs(getFollowersTabs());
        }
        // Looked up by the same id as mViewPager, so it is the same view. The adapter is set
        // before setupWithViewPager because the tabs are built from the pager's adapter titles.
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(mTabsAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        viewPager.setCurrentItem(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses configureToolbarBar: the activity toolbar is shown again, its subtitle cleared,
        // and it becomes the action bar once more, so the drawer toggle must be resynced.
        mActivity.getToolbar().setVisibility(View.VISIBLE);
        mActivity.getToolbar().setSubtitle("");
        mActivity.setSupportActionBar(mActivity.getToolbar());
        mActivity.syncDrawerToggle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires a HomeActivity here, although the field only needs a DrawerActivity.
        mActivity = (HomeActivity) activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void configureToolbarBar(){
        // The activity toolbar is hidden and this layout's toolbar becomes the action bar. With up
        // enabled and the drawer indicator off, home taps reach onOptionsItemSelected as
        // android.R.id.home.
        mActivity.getToolbar().setVisibility(View.GONE);
        mActivity.setSupportActionBar(mToolbar);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.setDrawerIndicatorEnabled(false);
        // Types 1 and 4 have three tabs and use MODE_FIXED to show them all at once; type 2, with
        // four tabs, keeps the tab mode from the layout.
        switch (mFollowersType){
            case 1: // people
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mActivity.setTitle(R.string._peoples);
                break;
            case 2: // shops
                mActivity.setTitle(R.string._shops);
                break;
            case 4: // interests
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mActivity.setTitle(R.string._interests);
                break;
            default:
                break;
        }
    }

    private List<StreamTabsAdapter.TabItem> getFollowersTabs() {
        ArrayList<StreamTabsAdapter.TabItem> items = new ArrayList<>();
        FollowerListParams followerListParams = new FollowerListParams();
        followerListParams.followersType = mFollowersType;
        switch (mFollowersType){
            case 1: // people
                // The people tabs are popular, women and men, and each gets its own params object
                // with findPopular, isFemale or isMale set.
                followerListParams.findPopular = true;
                followerListParams.followersType = mFollowersType;
                items.add(new StreamTabsAdapter.TabItem(getUsersTabHeader(0).toUpperCase(), FollowersFragment.newInstance(followerListParams)));
                FollowerListParams params = new FollowerListParams();
                params.isFemale = true;
                params.followersType = mFollowersType;
                items.add(new StreamTabsAdapter.TabItem(getUsersTabHeader(1).toUpperCase(), FollowersFragment.newInstance(params)));
                params = new FollowerListParams();
                params.isMale = true;
                params.followersType = mFollowersType;
                items.add(new StreamTabsAdapter.TabItem(getUsersTabHeader(2).toUpperCase(), FollowersFragment.newInstance(params)));
                break;
            case 2: // shops
                // The shop tabs start with the recommended list from getCompaniesUrlByType,
                // followed by three gender URLs. Headers 0, 1 and 2 are paired with genders 2, 1
                // and 3.
                items.add(new StreamTabsAdapter.TabItem(getShopTabHeader(3).toUpperCase(), FollowerShopFragment.newInstance(
                        FollowerShopFragment.getCompaniesUrlByType(true,false))));
                items.add(new StreamTabsAdapter.TabItem(getShopTabHeader(0).toUpperCase(), FollowerShopFragment.newInstance(
                        FollowerShopFragment.getCompaniesUrlByGender(2))));
                items.add(new StreamTabsAdapter.TabItem(getShopTabHeader(1).toUpperCase(), FollowerShopFragment.newInstance(
                        FollowerShopFragment.getCompaniesUrlByGender(1))));
                items.add(new StreamTabsAdapter.TabItem(getShopTabHeader(2).toUpperCase(), FollowerShopFragment.newInstance(
                        FollowerShopFragment.getCompaniesUrlByGender(3))));
                break;
            case 4: // interests
                // The interest tabs use the same pairing: headers 0, 1 and 2 with genders 2, 1 and
                // 3, each in a new params object.
                followerListParams.gender = 2;
                followerListParams.followersType = mFollowersType;
                items.add(new StreamTabsAdapter.TabItem(getInterestTabHeader(0).toUpperCase(), InterestsFragment.newInstance(followerListParams)));
                followerListParams = new FollowerListParams();
                followerListParams.gender = 1;
                followerListParams.followersType = mFollowersType;
                items.add(new StreamTabsAdapter.TabItem(getInterestTabHeader(1).toUpperCase(), InterestsFragment.newInstance(followerListParams)));
                followerListParams = new FollowerListParams();
                followerListParams.gender = 3;
                followerListParams.followersType = mFollowersType;
                items.add(new StreamTabsAdapter.TabItem(getInterestTabHeader(2).toUpperCase(), InterestsFragment.newInstance(followerListParams)));
                break;
            default:
                // An unhandled type returns an empty list, so the pager has no pages.
                break;
        }
        return items;
    }

    /**
     * Maps a tab index to its header text; the callers pass 0 to 2 and upper-case the result.
     */
    private String getUsersTabHeader(int pos){
        String title;
        switch (pos) {
            case 0:
                title = getString(R.string._popular);
                break;
            case 1:
                title = getString(R.string._women);
                break;
            case 2:
                title = getString(R.string._men);
                break;
            default:
                title = "Title";
                break;
        }
        return title;
    }

    private String getInterestTabHeader(int pos){
        String title;
        switch (pos) {
            case 0:
                title = getString(R.string._for_women);
                break;
            case 1:
                title = getString(R.string._for_men);
                break;
            case 2:
                title = getString(R.string._for_all);
                break;
            default:
                title = getString(R.string._categories);
                break;
        }
        return title;
    }

    /**
     * Index 3 gives the recommended header, which getFollowersTabs uses for the first shop tab.
     */
    private String getShopTabHeader(int pos){
        String title;
        switch (pos) {
            case 0:
                title = getString(R.string._for_women);
                break;
            case 1:
                title = getString(R.string._for_men);
                break;
            case 2:
                title = getString(R.string._for_all);
                break;
            case 3:
               title = getString(R.string._we_recommend);
               break;
            case 4:
                title = getString(R.string._new_shops);
                break;
            default:
                title = getString(R.string._shops);
                break;
        }
        return title;
    }

}
