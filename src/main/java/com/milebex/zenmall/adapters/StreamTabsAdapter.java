package com.milebex.zenmall.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tab strip: each tab is a title and the fragment built for it. The fragments are the
 * ones passed in setTabs, so callers can keep talking to them.
 */
public class StreamTabsAdapter extends FragmentPagerAdapter {

    private List<TabItem> mTabs = new ArrayList<>();

    public StreamTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTabs(List<TabItem> tabs) {
        mTabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mTabs.get(position).fragment;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }

    public static class TabItem {

        public String title;
        public Fragment fragment;

        public TabItem(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }
}
