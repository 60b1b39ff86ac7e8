/*
 * Builds a three-tab pager of InterestsFragment pages, each fed its own FollowerListParams, and
 * keeps a Next button locked until at least one FollowerItem in any tab is followed. One
 * TabsAdapter holds the tab pages and survives view recreation. isUserFollowSomething scans every
 * tab's follower list to decide the button state, the analytics events and whether leaving counts
 * as finished setup. onAttach must run first, because the toolbar setup, SettingsHelper and
 * analytics labels all use the cast host activity. When something is followed, Next clears the
 * first-start flag, posts an event and logs it; in every case Next then pops the whole back stack.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.HomeActivity;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.models.FollowerListParams;
import com.milebex.zenmall.models.ResultMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Stream learning fragment.
 */
public class StreamLearningFragment extends BaseFragment implements View.OnClickListener {

    private Button mNextButton;
    private TabsAdapter mTabsAdapter;
    private View mStatusPanel;
    private View mStatusText;
    /**
     * Set in onAttach and read by the view lifecycle methods and onDetach; a host that is not a
     * HomeActivity makes the cast in onAttach throw ClassCastException.
     */
    private HomeActivity mActivity;
    private SettingsHelper mSettings;

    /**
     * Instantiates a new Stream learning fragment.
     */
    public StreamLearningFragment() {}

    /**
     * New instance fragment.
     *
     * @return the fragment
     */
    public static Fragment newInstance() {
        return new StreamLearningFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_learning_profile, container, false);

        setHasOptionsMenu(true);
        // Needs mActivity from onAttach; the same helper is read again in onDetach to check the
        // first-start flag.
        mSettings = new SettingsHelper(mActivity);

        configureToolBar();

        // Every new view starts in the locked state, with Next hidden and the status text shown
        // over the neutral panel colour, until showNextButton is called.
        bindNextButton(rootView);
        initStatusPanel(rootView);

        // Initialize the ViewPager and set an adapter
        PagerSlidingTabStrip tabIndicator = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator);
        // Check if tabs adapter is not null
        // to save instance state of fragments
        if (mTabsAdapter == null) {
            // The child fragment manager nests the tab pages in this fragment. The adapter and its
            // tab list are created once per fragment instance, so on returning from the back stack
            // the same InterestsFragment objects and their follow state are reused.
            mTabsAdapter = new TabsAdapter(getChildFragmentManager());
            mTabsAdapter.setTabs(getFollowersTabs());
        }

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // With three tabs, a limit of two keeps every page alive whichever tab is selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mTabsAdapter);
        // Bind the tabs to the ViewPager
        tabIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // The up arrow pops only the top back-stack entry, and the event is consumed here.
            getFragmentManager().popBackStack();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (HomeActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shadow stays hidden exactly while this fragment has a view; onDestroyView restores
        // it.
        mActivity.hideToolbarShadow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.showToolbarShadow();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // getSetting defaults to true when the flag was never stored, so the event fires when the
        // flag is still set yet at least one item is followed; the label carries the current
        // user's id. It relies on mSettings and mTabsAdapter having been set in onCreateView.
        if (mSettings.getSetting("first_start_followers", true) && isUserFollowSomething()) {
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_stream))
                    .setAction("feed_configuration_not_complete")
                    .setLabel(String.valueOf(mActivity.getCurrentUser().getId()))
                    .build());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                // With nothing followed, the flag and the event bus are left untouched, yet the
                // stack is still popped below.
                if (isUserFollowSomething()) {
                    // Cleared before leaving so onDetach no longer reports the setup as
                    // incomplete. RESULT_FEED_CONFIGURED then goes to the default EventBus.
                    mSettings.updateSetting("first_start_followers", false);
                    EventBus.getDefault().post(new ResultMessage(ResultMessage.RESULT_FEED_CONFIGURED));

                    mGoogleTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.ga_category_stream))
                            .setAction("feed_configured_by_learning_profile")
                            .setLabel(String.valueOf(mActivity.getCurrentUser().getId()))
                            .build());
                }
                // A null name with POP_BACK_STACK_INCLUSIVE removes every back-stack entry, not
                // just this fragment's.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    /*
     * Bind next button, hidden until user follows an interest
     */
    private void bindNextButton(View rootView) {
        mNextButton = (Button) rootView.findViewById(R.id.next);
        mNextButton.setOnClickListener(this);
        // Starts hidden; showNextButton reveals it and lockNextButtonIfNeeded hides it again.
        mNextButton.setVisibility(View.GONE);
    }

    private void initStatusPanel(View rootView) {
        mStatusPanel = rootView.findViewById(R.id.status_panel);
        mStatusText = rootView.findViewById(R.id.status_text);
        // settings_icons_color marks the locked state; showNextButton switches the panel to
        // color_accent.
        mStatusPanel.setBackgroundColor(getResources().getColor(R.color.settings_icons_color));
        mStatusText.setVisibility(View.VISIBLE);
    }

    private void configureToolBar() {
        mActivity.setTitle(R.string._choose_your_interests);
        mActivity.setDrawerIndicatorEnabled(false);
    }

    /*
     * Create Interests tabs
     */
    private List<TabItem> getFollowersTabs() {
        List<TabItem> tabs = new ArrayList<>();

        FollowerListParams followerListParams = new FollowerListParams();
        // Each tab gets a fresh FollowerListParams. The three differ only in gender (2, then 1,
        // then 3) while followersType stays 4, and the titles come from getInterestTabHeader
        // positions 0 to 2, upper-cased.
        followerListParams.gender = 2;
        followerListParams.followersType = 4;
        tabs.add(new TabItem(getInterestTabHeader(0).toUpperCase(), InterestsFragment.newInstance(followerListParams)));

        followerListParams = new FollowerListParams();
        followerListParams.gender = 1;
        followerListParams.followersType = 4;
        tabs.add(new TabItem(getInterestTabHeader(1).toUpperCase(), InterestsFragment.newInstance(followerListParams)));

        followerListParams = new FollowerListParams();
        followerListParams.gender = 3;
        followerListParams.followersType = 4;
        tabs.add(new TabItem(getInterestTabHeader(2).toUpperCase(), InterestsFragment.newInstance(followerListParams)));

        return tabs;
    }

    /**
     * Only positions 0, 1 and 2 are requested here; any other value falls back to the _categories
     * string.
     */
    private String getInterestTabHeader(int tabPosition) {
        String headerTitle;
        switch (tabPosition) {
            case 0:
                headerTitle = getString(R.string._for_women);
                break;

            case 1:
                headerTitle = getString(R.string._for_men);
                break;

            case 2:
                headerTitle = getString(R.string._for_all);
                break;

            default:
                headerTitle = getString(R.string._categories);
                break;

        }
        return headerTitle;
    }

    /**
     * Check whether user has selected any interests at least
     *
     * @return boolean
     */
    public boolean isUserFollowSomething() {
        // Stops at the first followed item. For example, if only the third tab has a followed
        // entry, it returns true after scanning the first two lists in full; with no follows
        // anywhere it returns false. It requires mTabsAdapter from onCreateView and a non-null
        // follower list in every tab, or the for-each throws NullPointerException.
        for (TabItem tab : mTabsAdapter.getTabs()) {
            InterestsFragment interestsFragment = tab.fragment;
            for (FollowerItem followerItem : interestsFragment.getFollowerList()) {
                if (followerItem.isFollowing) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isNextButtonVisible() {
        return mNextButton.getVisibility() == View.VISIBLE;
    }

    public void showNextButton() {
        // Reverses the locked state set in onCreateView: it hides the status text, switches the
        // panel to color_accent and shows Next.
        mStatusText.setVisibility(View.GONE);
        mStatusPanel.setBackgroundColor(getResources().getColor(R.color.color_accent));
        mNextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hide next button again when user follows nothing
     */
    public void lockNextButtonIfNeeded() {
        // Only locks and never reveals the button; revealing it is showNextButton's job.
        if (!isUserFollowSomething()) {
            mStatusPanel.setBackgroundColor(getResources().getColor(R.color.settings_icons_color));
            mStatusText.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.GONE);
        }
    }

    /*
     * Tab item
     */
    class TabItem {

        /**
         * Public and mutable because TabsAdapter.instantiateItem replaces it with the fragment the
         * pager actually shows.
         */
        public InterestsFragment fragment;
        public String title;

        public TabItem(String headerTitle, InterestsFragment tabFragment){
            this.fragment = tabFragment;
            this.title = headerTitle;
        }
    }

    /*
     * Provide followers and interests fragments
     */
    private class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Must be set through setTabs before the adapter is given to a ViewPager, since getCount,
         * getItem and getPageTitle read it directly.
         */
        private List<TabItem> tabs;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for this only when no fragment exists yet for the
            // position, so the pre-built instance is handed over.
            return tabs.get(position).fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated the pager reuses the restored page fragments rather
            // than getItem's, so the tab keeps the one it shows.
            tabs.get(position).fragment = (InterestsFragment) super.instantiateItem(container, position);
            return tabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        public void setTabs(List<TabItem> tabs) {
            this.tabs = tabs;
        }

        public List<TabItem> getTabs() {
            return tabs;
        }
    }
}
